package com.ironsource.d.f;

/**
 * Stand-in for IronSource's error (IronSource's ad service is not rebuilt here); nothing reads it.
 */
public class c {
}
