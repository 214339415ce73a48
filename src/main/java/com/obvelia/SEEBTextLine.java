/*
 * Holds one line of text with its drawing position, offset and margins.
 */
package com.obvelia;

public class SEEBTextLine 
{
    public String mString = null;
    
    public int nDrawX = 0;
    public int nDrawY = 0;
    
    public int nOffsetX = 0;
    
    public int nLineMargin = 0;

    public int nTextMargin = 0;
}
