package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Stand-in for MagicIndicator's IPagerTitleView: a title told whether it is selected.
 */
public interface IPagerTitleView {
    void setSelected(boolean selected);
}
