/*
 * Supplies a do-nothing IPlayerController as a FrameLayout, so subclasses override only the player
 * callbacks they need. Every playback, progress and state setter has an empty body, and every
 * query returns false or null. A subclass that skips an override therefore reports no book, no
 * chapters and no ability to pause or change chapter. Apart from the constructors, setChapter is
 * the only method with logic: it routes a single chapter through setChapters.
 */
package com.iflytek.ggread.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.iflytek.business.content.readtext.Sentence;
import com.iflytek.ggread.mvp.bean.Chapter;
import com.iflytek.ggread.mvp.bean.GuGuBook;
import com.iflytek.ggread.mvp.bean.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * controller的默认实现，供子类继承
 */
public class PlayerController extends FrameLayout implements IPlayerController {


  /**
   * Chains to the three-argument constructor with null attributes and a default style of 0, the
   * usual path when the view is created in code.
   */
  public PlayerController(Context context) {
    this(context, null);
  }

  public PlayerController(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void start() {

  }

  @Override
  public void pause() {

  }

  @Override
  public void stop() {

  }

  @Override
  public void setSpeed(float speed) {

  }

  @Override
  public void setHost(Host host) {

  }

  @Override
  public void setProgress(float progress) {

  }


  @Override
  public void seekTo() {

  }

  @Override
  public void startLoading() {

  }

  @Override
  public void stopLoading() {

  }

  @Override
  public void setPauseEnable(boolean enable) {

  }

  /**
   * Returns false until overridden, whatever setPauseEnable was given, because that setter stores
   * nothing; canNextChapter and canPreviousChapter behave the same way.
   */
  @Override
  public boolean canPause() {
    return false;
  }

  @Override
  public void setNextChapterEnable(boolean enable) {

  }

  @Override
  public boolean canNextChapter() {
    return false;
  }

  @Override
  public void setPreviousChapterEnable(boolean enable) {

  }

  @Override
  public boolean canPreviousChapter() {
    return false;
  }

  @Override
  public void setChapters(List<Chapter> chapters) {

  }

  /**
   * Wraps the chapter in a new one-element list and hands it to setChapters, so a subclass that
   * overrides only setChapters also receives single-chapter updates; a null chapter becomes a list
   * holding null.
   */
  public void setChapter(Chapter chapter) {
    List<Chapter> chapters = new ArrayList<>();
    chapters.add(chapter);
    setChapters(chapters);
  }

  @Override
  public List<Chapter> getChapters() {
    return null;
  }

  @Override
  public Chapter getCurrentChapter() {
    return null;
  }

  @Override
  public void setBook(GuGuBook book) {

  }

  @Override
  public GuGuBook getBook() {
    return null;
  }

  @Override
  public void show(boolean show) {

  }

  @Override
  public void highlightSentence(Sentence sentence, boolean smoothScroll) {

  }

  @Override
  public void setFailedAfterRetryManyTimes(boolean failedAfterRetryManyTimes) {

  }

  @Override
  public void setProgressTime(int progressTime) {

  }

  @Override
  public void setDuration(int duration) {

  }

  @Override
  public void setTimerText(int type, int playTime) {

  }

  @Override
  public void setPlaying(boolean isPlaying) {

  }

  @Override
  public void setSubtitle(String subtitle) {

  }
}
