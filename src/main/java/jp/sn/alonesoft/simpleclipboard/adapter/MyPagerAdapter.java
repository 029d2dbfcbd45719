/*
 * Supplies the two pages of a ViewPager, an all-clips list at position 0 and a favorites list at
 * position 1, and caches each fragment in mPageReferenceMap so callers can reach the live page.
 * getItem returns a cached or preset fragment or creates and caches a new one, and destroyItem
 * removes the fragment through its FragmentManager and evicts it, so the next getItem builds a
 * fresh one. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged destroys
 * and re-creates both pages.
 */
package jp.sn.alonesoft.simpleclipboard.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.sn.alonesoft.simpleclipboard.R;
import jp.sn.alonesoft.simpleclipboard.fragment.AbsClipListFragment;
import jp.sn.alonesoft.simpleclipboard.fragment.ListAllFragment;
import jp.sn.alonesoft.simpleclipboard.fragment.ListFavoriteFragment;

public class MyPagerAdapter extends FragmentStatePagerAdapter{

    private Context context;
    /**
     * Keyed by tab position, 0 or 1.
     */
    private final HashMap<Integer,AbsClipListFragment> mPageReferenceMap;

    public final static int MAX_TAB_NUMBER = 2;

    public MyPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
        mPageReferenceMap = new HashMap<>();
    }

    /**
     * Preset fragments are returned by getItem instead of new ones; a null argument leaves that
     * position to be created on demand.
     */
    public MyPagerAdapter(Context context, FragmentManager fm, AbsClipListFragment allFragment, AbsClipListFragment favFragment) {
        super(fm);
        this.context = context;
        mPageReferenceMap = new HashMap<>();
        if (allFragment != null) {
            mPageReferenceMap.put(0, allFragment);
        }
        if (favFragment != null) {
            mPageReferenceMap.put(1, favFragment);
        }

    }

    @Override
    public Parcelable saveState() {
        // Returning null means the adapter saves no fragment states of its own.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        super.restoreState(state, loader);
    }

    @Override
    public AbsClipListFragment getItem(int position) {
        // A cached entry wins, so a page is created only when its position has no entry or it was
        // evicted by destroyItem or clear.
        AbsClipListFragment fragment = mPageReferenceMap.get(position);
        if (fragment != null) {
            Log.d("aaaa", "作成済み : " + position);
        } else {
            switch (position) {
                case 0:
                    fragment = new ListAllFragment();
                    Log.d("aaaa", "全てフラグメント作成");
                    break;

                case 1:
                    fragment = new ListFavoriteFragment();
                    Log.d("aaaa", "お気に入りフラグメント作成");
                    break;
            }
            mPageReferenceMap.put(position, fragment);
        }
        return fragment;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        switch (position) {
            case 0:
                title = context.getString(R.string.tab_name_all);
                break;
            case 1:
                title = context.getString(R.string.tab_name_favorite);
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        return MAX_TAB_NUMBER;
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the ViewPager that no existing page keeps its position, so each page is destroyed
        // and instantiated again on a data change.
        return POSITION_NONE;
    }

    public void destroyAllItem(ViewPager pager){
        for(int i = 0; i < getCount(); i++){
            try{
                // instantiateItem returns the current page or creates one, so each position is
                // brought up and then destroyed; an exception is printed and the loop goes on to
                // the next position.
                Object obj = instantiateItem(pager,i);
                if(obj!=null){
                    destroyItem(pager,i,obj);
                }

            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // True for positions 0 and 1, the only ones getCount allows.
        if(position <= getCount()-1){

            FragmentManager manager = ((Fragment) object).getFragmentManager();
            // The transaction is only scheduled by commit, so the fragment may still be attached
            // right after this call.
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();

            // Evicting the entry makes the next getItem for this position build a new fragment.
            mPageReferenceMap.remove(position);
            Log.d("aaaa", "ページ削除 : " + position);
        }
    }

    /**
     * タブ番号に対応する作成済みの fragment を返す
     *
     * @param key タブ番号
     * @return 作成済みの fragment（未作成なら null）
     */
    public AbsClipListFragment getShowingFragment(int key) {
        return mPageReferenceMap.get(key);
    }

    /**
     * 作られたfragmentのリストを返す
     *
     * @return 作成済みの fragment リスト
     */
    public List<AbsClipListFragment> getCreatedFragmentList() {
        List<AbsClipListFragment> fragmentList = new ArrayList<>();

        for (int i = 0; i < MAX_TAB_NUMBER; i++) {
            // Walks positions in order, so the list has the all-clips fragment before the
            // favorites fragment when both exist.
            AbsClipListFragment fragment = mPageReferenceMap.get(i);
            if (fragment != null) {
                fragmentList.add(fragment);
            }
        }

        return fragmentList;
    }

    public AbsClipListFragment getCreatedFragment(int page) {
        // Same lookup as getShowingFragment: null if the page has not been created.
        return mPageReferenceMap.get(page);
    }

    public void clear(){
        // Drops only the references; fragments already added stay attached until destroyed.
        mPageReferenceMap.clear();
    }
}
