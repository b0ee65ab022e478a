package com.sytalor.sosbutton;

public final class AttributeIds {
  public static final int[] attrIds;

  static {
    // Assigned once when the class loads. final fixes the reference, not the array contents.
    attrIds = new int[] { R.attr.hintTextSize, R.attr.animationDuration, R.attr.strokeColor, R.attr.strokeWidth, R.attr.cornerRadius };
  }
}
