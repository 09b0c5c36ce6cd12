/*
 * Uses the type-safe enum pattern for the six constructive solid geometry operations. Each
 * constant is a distinct singleton compared by identity. A static map turns a textual operation
 * name back into its constant.
 */
package com.renlerex.sai.geometry;

import java.util.HashMap;

public class CsgOperationEnum
{
  public static final CsgOperationEnum UNION = new CsgOperationEnum();

  public static final CsgOperationEnum DIFFERENCE = new CsgOperationEnum();

  public static final CsgOperationEnum INTERSECTION = new CsgOperationEnum();

  public static final CsgOperationEnum DIFFERENCE_UP = new CsgOperationEnum();

  public static final CsgOperationEnum DIFFERENCE_DOWN = new CsgOperationEnum();

  public static final CsgOperationEnum LAZY_UNION = new CsgOperationEnum();

  /**
   * The static block runs after the constant fields above it, so every value put into the map is
   * already non-null.
   */
  private static HashMap operationMap = new HashMap();
  static {
    operationMap.put("UNION", UNION);
    operationMap.put("DIFFERENCE", DIFFERENCE);
    operationMap.put("INTERSECTION", INTERSECTION);
    operationMap.put("DIFFERENCE_UP", DIFFERENCE_UP);
    operationMap.put("DIFFERENCE_DOWN", DIFFERENCE_DOWN);
    operationMap.put("LAZY_UNION", LAZY_UNION);
  }

  /**
   * A private constructor keeps the six constants as the only instances, which makes ==
   * comparisons reliable.
   */
  private CsgOperationEnum()
  {
  }

  /**
   * The lookup is exact and case-sensitive. For example, "UNION" returns UNION, while "union" or
   * an unknown name returns null.
   */
  public static CsgOperationEnum getOperation(String operationName)
  {
    return (CsgOperationEnum)operationMap.get(operationName);
  }
}
