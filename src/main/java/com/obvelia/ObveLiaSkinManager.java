/*
 * Computes one uniform scale factor that fits a 480x800 design screen onto the real screen, then
 * builds a skin with it. initSkin sets SCALE_RATIO and then calls createSkin. When asked,
 * createSkin also records the new skin in the shared currSkinInfo.
 */
package com.obvelia;

public class ObveLiaSkinManager 
{
	public static final int SKIN_SCREEN_WIDTH  = 480; 
	public static final int SKIN_SCREEN_HEIGHT = 800;
	
    public static float				 SCALE_RATIO  = 1.0f;
	public static ObveLiaSkinInfo currSkinInfo = null;
    
	static public ObveLiaSkinInfo createSkin(int nPointColor, boolean bIsCurrSkin)
	{
        ObveLiaSkinInfo skinInfo = new ObveLiaSkinInfo();
        skinInfo.SetSkinValue(SCALE_RATIO);
        if(bIsCurrSkin)
        {
        	currSkinInfo = skinInfo;
        }

        return skinInfo;
	}

	static public void initSkin(int nScreenWidth, int nScreenHeight, int nPointColor, boolean bIsCurrSkin)  
	{
	    float dHeightScaleRatio = (float)(nScreenHeight) / (float)(SKIN_SCREEN_HEIGHT);
	    
	    // The smaller of the width and height ratios is kept, so the design fits both ways; for
	    // example, 720x1280 gives 1.5 and 1.6, so 1.5 is used.
	    SCALE_RATIO = (float)(nScreenWidth) / (float)(SKIN_SCREEN_WIDTH);
	    if (SCALE_RATIO > dHeightScaleRatio)
	    {
	       SCALE_RATIO = dHeightScaleRatio;
	    }
	
	    createSkin(nPointColor, bIsCurrSkin);
	}
}
