package com.ironsource.mediationsdk.model;

/**
 * Stand-in for IronSource's placement (IronSource's ad service is not rebuilt here); nothing reads
 * it.
 */
public class Placement {
}
