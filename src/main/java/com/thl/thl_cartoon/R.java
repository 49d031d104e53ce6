package com.thl.thl_cartoon;

public final class R {
  private R() {}
}
