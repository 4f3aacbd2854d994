/*
 * Backs a searchable, letter-indexed picker of breeds; each row shows a breed's description and
 * its image, or a default drawable when the breed has no image. A fast-scroll index maps the 26
 * letters A to Z to the first list position of each first letter, and computeSectionIndices
 * rebuilds it in the constructor and on every notifyDataSetChanged. BreedFilter matches
 * descriptions against a snapshot of the full list, replaces the adapter's contents with the
 * matches and notifies, so a non-empty result also rebuilds the index. The breeds and allBreeds
 * lists are shared between the filter's worker thread and the UI thread, and lock guards them.
 */
package com.welneto.maomaomerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.model.BreedVO;
import com.welneto.maomaomerchant.model.ImageInfoVO;
import com.welneto.maomaomerchant.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for breed pickers.
 */
public class BreedPickerAdapter extends ArrayAdapter<BreedVO> implements Filterable, SectionIndexer {

    public final String logTag = getClass().getSimpleName();
    /**
     * Labels for getSections, one section per character; getPositionForSection treats a section
     * number as an index into sectionIndices.
     */
    private String sectionLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Start position of each section, derived from the current items; never empty, since an empty
     * adapter yields {0}.
     */
    private int[] sectionIndices;
    /**
     * Guards breeds and allBreeds, which performFiltering reads and sets on the filter's worker
     * thread.
     */
    private final Object lock = new Object();
    /**
     * The same list object the ArrayAdapter displays, so clear() and addAll() in publishResults
     * change it too.
     */
    private List<BreedVO> breeds;
    /**
     * The full list, kept on the first filtering, so each filter narrows from all breeds.
     */
    private List<BreedVO> allBreeds;
    /**
     * Created on the first getFilter call and reused, so one filter serves the adapter for its
     * whole life.
     */
    private BreedFilter filter;


    /**
     * The list passed in is the one shown; the filter copies it as its source when it first runs.
     */
    public BreedPickerAdapter(final Context context, List<BreedVO> values) {
        super(context, R.layout.picker_item, values);
        this.breeds = values;
        // Must follow super(...) because computeSectionIndices reads the items through getCount
        // and getItem.
        sectionIndices = computeSectionIndices();
    }

    /**
     * Walks the items in order, records the position where each new first character of getName()
     * begins, then fills alphabet gaps so section i can be looked up as letter i. Each name must
     * be non-empty, since charAt(0) is read for every item.
     */
    private int[] computeSectionIndices() {
        final int count = getCount();
        int[] result;
        // An empty adapter gets a single entry 0, so getPositionForSection always has an element
        // to clamp to.
        if (count <= 0) {
            result = new int[]{0};
            return result;
        }

        final List<Integer> sectionIndices = new ArrayList<Integer>();
        final List<Character> sectionChars = new ArrayList<Character>();
        // The first item always opens a section at position 0.
        char currentChar = getItem(0).getName().charAt(0);
        sectionIndices.add(0);
        sectionChars.add(currentChar);
        char c; // new char
        for (int i = 1; i < count; i++) {
            c = getItem(i).getName().charAt(0);
            // A new section opens only where the first character changes, compared exactly, so 'a'
            // and 'A' start different sections.
            if (c != currentChar) {
                sectionIndices.add(i);
                sectionChars.add(c);
                currentChar = c;
            }
        }

        // Only the letters are sorted, not the positions; the two lists stay paired only when
        // items already arrive ordered by name.
        Collections.sort(sectionChars);

        // Gap filling runs only when there are between 2 and 25 distinct first characters.
        if (sectionChars.size() > 1 && sectionChars.size() < sectionLetters.length()) {
            char prevChar = Character.toLowerCase(sectionLetters.charAt(0)); // left
            char nextChar; // right
            for (int i = 1; i < sectionLetters.length() && i < sectionChars.size(); i++) {
                nextChar = Character.toLowerCase(sectionChars.get(i));
                // Example: names start with A at 0, C at 5 and D at 9, giving chars [A,C,D] and
                // positions [0,5,9]. At i=1, 'c' minus 'a' is 2, so 'b' is inserted with its left
                // neighbour's position, giving [A,b,C,D] and [0,0,5,9]. The i-- makes the loop
                // revisit slot 1, and every later step is 1 apart, so nothing more is added.
                if (nextChar - prevChar > 1) {
                    sectionChars.add(i, Character.toLowerCase(
                            (char) (prevChar + 1)));
                    // A filled-in letter reuses the start of the section before it, so jumping to
                    // B in the example lands on the A items.
                    sectionIndices.add(i, sectionIndices.get(i - 1));
                    i--;
                }
                prevChar = nextChar;
            }
        }

        result = new int[sectionIndices.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = sectionIndices.get(i);
        }

        return result;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new BreedFilter();
        }
        return filter;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sectionLetters.length() == 0) {
            return 0;
        }
        // Out-of-range section numbers are clamped to the first or last stored position; with 4
        // stored positions, a request for section 25 (Z) returns entry 3.
        if (sectionIndex >= sectionIndices.length) {
            sectionIndex = sectionIndices.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "sectionIndex: " + sectionIndex);
            AppLog.debug(logTag, "mSectionIndices[sectionIndex]: "
                    + sectionIndices[sectionIndex]);
        }
        return sectionIndices[sectionIndex];

    }

    @Override
    public int getSectionForPosition(int position) {
        // Not implemented.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-letter label per character of sectionLetters, regardless of which
        // letters the items actually use.
        String[] sections = new String[sectionLetters.length()];
        for (int i = 0; i < sectionLetters.length(); i++) {
            sections[i] = String.valueOf(sectionLetters.charAt(i));
        }
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "sections.length: " + sections.length);
        }
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates picker_item only when there is
        // none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.picker_item,
                    parent, false);
        }

        ImageView img = ViewCache.findCachedView(convertView, R.id.imgview_item_image);
        TextView name = ViewCache.findCachedView(convertView, R.id.txtview_item_name);
        BreedVO breedVO = getItem(position);
        // The row text and the filter both use getDesc(), while section starts come from
        // getName().
        name.setText(breedVO.getDesc());
        ImageInfoVO imageVO = breedVO.getImage();
        // A breed without image info shows the default drawable; otherwise its URI is passed
        // through Utils.toFullUrl before loading.
        String url = imageVO == null ? Utils.drawableUri(R.drawable.img_no_img_default) : Utils.toFullUrl(imageVO.getUri());
        ImageLoader.getInstance().displayImage(url, img);

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Recomputed after the base notification so the fast-scroll positions match the new item
        // count and order.
        sectionIndices = computeSectionIndices();
        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(logTag, "mSectionIndices.length: " + sectionIndices.length);
        }
    }


    /**
     * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults runs
     * on the UI thread.
     */
    private class BreedFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // A null list is replaced by an empty one so the snapshot below always has a source.
            if (breeds == null) {
                synchronized (lock) {
                    breeds = new ArrayList<>();
                }
            }
            synchronized (lock) {
                // The first call copies the displayed list before publishResults ever clears it;
                // later calls reuse that copy, so a new query can bring back breeds an earlier
                // query removed.
                if (allBreeds == null) {
                    allBreeds = new ArrayList<>(breeds);
                }
            }

            // A null or empty query restores every breed.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<BreedVO> list;
                synchronized (lock) {
                    list = new ArrayList<>(allBreeds);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is a case-insensitive substring test on getDesc(), not a prefix test:
                // query "ter" matches both "Terrier" and "Pointer". Every description must be
                // non-null.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<BreedVO> values;
                synchronized (lock) {
                    // Scans a copy taken under the lock, so the lock is not held during the loop.
                    values = new ArrayList<>(allBreeds);
                }

                final int count = values.size();
                final ArrayList<BreedVO> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final BreedVO breedVO = values.get(i);
                    final String valueText = breedVO.getDesc().toLowerCase();

                    if (valueText.contains(prefixString)) {
                        newValues.add(breedVO);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed items with the filter result; allBreeds stays untouched as
            // the source for the next query.
            clear();
            addAll((List<BreedVO>) results.values);
            // A non-empty result goes through notifyDataSetChanged, which also rebuilds the
            // section map; an empty result invalidates the data set instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }
    }

}
