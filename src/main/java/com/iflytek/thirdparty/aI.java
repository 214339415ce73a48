/*
 * Implements aD by passing each a(text, value) call, along with the stored owner, to
 * aF.access$6900.
 */
package com.iflytek.thirdparty;

final class aI implements aD {
  final aF a;

  aI(aF owner) {
     this.a = owner;
  }

  @Override
  public final void a(String text, int value) {
     aF.access$6900(this.a, text, value);
  }
}
