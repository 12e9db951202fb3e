/*
 * Declares an empty class with no fields, methods or state.
 */
package com.DallaTor.GetSet;

public class GetPackId {
}
