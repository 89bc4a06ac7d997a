/*
 * Three-valued visibility whose NOT_SET value is distinct from both INVISIBLE and VISIBLE.
 */
package com.sysator.android;

enum VisibilityState
{
	NOT_SET,
	INVISIBLE,
	VISIBLE
}
