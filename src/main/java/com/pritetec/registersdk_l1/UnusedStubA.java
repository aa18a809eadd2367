/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pritetec.registersdk_l1;

class UnusedStubA {}
