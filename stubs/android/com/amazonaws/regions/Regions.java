// Stand-in for the AWS Mobile SDK's com.amazonaws.regions.Regions, for this app's build and its
// host (Robolectric): the region the app names.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1
}
