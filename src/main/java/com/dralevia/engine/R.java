package com.dralevia.engine;

public final class R {
   private R() {}
}
