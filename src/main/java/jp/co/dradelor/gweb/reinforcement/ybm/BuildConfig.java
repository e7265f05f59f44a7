package jp.co.dradelor.gweb.reinforcement.ybm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public final static boolean DEBUG = false;
}
