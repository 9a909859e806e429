package com.alrarel.slot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
