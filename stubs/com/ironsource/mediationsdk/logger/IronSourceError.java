package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for IronSource's error (IronSource's ad service is not rebuilt here); nothing reads it.
 */
public class IronSourceError {
}
