/*
 * Declares an empty final class with no members or behavior.
 */
package com.zaltedex.smc;

public final class EmptyHolder {

}
