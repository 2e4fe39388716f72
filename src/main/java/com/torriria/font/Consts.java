/*
 * Guide identifiers passed as the whichAppGuide extra to GuideViewActivity.
 */
package com.torriria.font;

public interface Consts {

	int GO_SMS = 0;
    int HANDSENT_SMS = 1;
    int CHOMP_SMS = 2;
}
