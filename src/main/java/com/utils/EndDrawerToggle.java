package com.utils;

/**
 * Toggle for a drawer opening from the end edge. HomeActivity only declares a field of this type
 * and drives its drawer with ActionBarDrawerToggle, so the type has no members.
 */
public class EndDrawerToggle {
}
