package com.sytalor.sosbutton;

public final class AttributeIds {
  public static final int[] attrIds;

  static {
    // Assigned once when the class loads. final fixes the reference, not the array contents.
    attrIds = new int[] { 2130903087, 2130903088, 2130903132, 2130903133, 2130903300 };
  }
}
