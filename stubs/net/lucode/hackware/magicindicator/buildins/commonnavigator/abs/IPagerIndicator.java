package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.widget.TextView;

/**
 * Stand-in for MagicIndicator's IPagerIndicator: a mark told which title is selected.
 */
public interface IPagerIndicator {
    void onPageSelected(TextView title);
}
