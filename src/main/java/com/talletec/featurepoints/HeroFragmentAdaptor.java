/*
 * Serves hero fragments to a ViewPager and snaps the pager back into a middle band of pages after
 * it scrolls. Callers add fragments with addPages or addHero, then call setmViewPager and
 * setHeroAmount. After each pager update, finishUpdate compares the current page with
 * previousPage. If the page has left the band from heroAmount*2 to heroAmount*3, it jumps back
 * without animation. The band check is skipped while the user drags (tracked through
 * onPageScrollStateChanged) and during moveForward.
 */
package com.talletec.featurepoints;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HeroFragmentAdaptor extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
    private ArrayList<HeroPageFragment> fragments = new ArrayList();
    private ViewPager mViewPager;
    /**
     * Page seen at the last finishUpdate; the distance from it decides how far a correction jumps.
     */
    private int previousPage = 0;
    private int heroAmount;
    /**
     * Number of pages passed to the last addPages; snapping and moveForward run only when it is
     * above 1.
     */
    private int heroCount;
    private int moved = 0;
    /**
     * True only inside moveForward, so any finishUpdate during that scroll neither corrects nor
     * records previousPage.
     */
    private boolean wait = false;
    /**
     * Last scroll state reported by the pager; it is set only after setmViewPager registers this
     * listener.
     */
    private int currentState;

    public HeroFragmentAdaptor(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        HeroPageFragment fragment = fragments.get(position);
        return fragment;
    }

    @Override
    public int getItemPosition(Object object)
    {
        int index = fragments.indexOf(object);

        // Fragments no longer in the list report POSITION_NONE, so notifyDataSetChanged makes the
        // pager drop their pages.
        if (index == -1)
            index = POSITION_NONE;

        return index;
    }

    @Override
    public void finishUpdate(ViewGroup container)
    {
        super.finishUpdate(container);

        if ((heroCount != 0) && (mViewPager != null) && !wait && (heroCount > 1))
        {
            int currentPage = mViewPager.getCurrentItem();

            if (currentState != ViewPager.SCROLL_STATE_DRAGGING) {
                // Example with heroAmount 4: the band is pages 8 to 12. Moving from 12 to 13
                // (moved 1, not above 5) jumps to 13-4=9. Moving from 9 to 3 (moved 6, above 5)
                // jumps to 3+6=9, back to the previous page.
                int rangeStart = heroAmount * 2;
                int rangeEnd = heroAmount * 2 + heroAmount;

                moved = currentPage - previousPage;
                if (moved < 0)
                    moved = -moved;

                if (moved > 0)
                {
                    if (currentPage > rangeEnd) {
                        // Our new page is beyond the range, adjust back
                        if (moved > (1 + heroAmount))
                            mViewPager.setCurrentItem(currentPage - moved, false);
                        else
                            mViewPager.setCurrentItem(currentPage - heroAmount, false);
                    }
                    else if (currentPage < rangeStart) {
                        // Our new page is before the range, adjust to range
                        if (moved > (1 + heroAmount))
                            mViewPager.setCurrentItem(moved + currentPage, false);
                        else
                            mViewPager.setCurrentItem((currentPage + heroAmount), false);
                    }
                }
            }

            // previousPage is recorded even while dragging, so the next correction measures from
            // the last settled update.
            previousPage = currentPage;
        }
    }

    public void addHero(HeroPageFragment page) {
        fragments.add(page);
        notifyDataSetChanged();
    }

    public void addHero(HeroPageFragment page, int position) {
        fragments.add(position, page);
        notifyDataSetChanged();
    }

    public void removeHero(HeroPageFragment frag)
    {
        removeHero(fragments.indexOf(frag));
    }

    public HeroPageFragment removeHero(int position)
    {
        HeroPageFragment ret = null;

        // Returns null on an empty list; a position outside the list still throws.
        if (fragments.size() > 0)
        {
            ret = fragments.get(position);

            fragments.remove(position);

            notifyDataSetChanged();
        }

        return ret;
    }

    public void addPages(HeroPage[] heroPages) {
        // A null array counts as zero pages. Fragments are appended after any already present, and
        // heroCount counts only this call's pages.
        heroCount = (heroPages == null) ? 0 : heroPages.length;

        for (int i = 0; i < heroCount; i++) {
            HeroPageFragment hero = new HeroPageFragment();
            hero.setPage(heroPages[i]);
            addHero(hero);
        }
    }

    public void setmViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
        // Requires a non-null pager. It must run before moveForward or setCurrentItem, which both
        // use it without a null check.
        previousPage = mViewPager.getCurrentItem();
        this.mViewPager.setOnPageChangeListener(this);
    }

    public int getHeroAmount() {
        return heroAmount;
    }

    public void setHeroAmount(int heroAmount) {
        this.heroAmount = heroAmount;
    }

    public int getPreviousPage() {
        return previousPage;
    }

    public void clean()
    {
        heroCount = 0;
        heroAmount = 0;
        fragments = new ArrayList();
    }

    public void moveForward()
    {
        if (heroCount > 1) {
            wait = true;
            int currentPage = mViewPager.getCurrentItem();
            mViewPager.setCurrentItem(currentPage + 1, true);
            wait = false;
        }
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentItem(int item) {
        // Recording the target as previousPage first means the next finishUpdate sees no movement
        // and does not correct the jump.
        previousPage = item;
        mViewPager.setCurrentItem(item, false);
        moved = 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        currentState = state;
    }
}
