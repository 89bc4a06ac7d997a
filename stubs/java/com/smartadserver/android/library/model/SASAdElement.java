package com.smartadserver.android.library.model;

/**
 * STAND-IN for the ad service's ad description: an empty ad.
 */
public class SASAdElement {
}
