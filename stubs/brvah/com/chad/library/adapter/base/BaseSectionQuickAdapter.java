// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): only the members this app calls.
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int SECTION_HEADER = 0x10000444;
    private final int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        mSectionHeadResId = sectionHeadResId;
    }

    /**
     * Takes a plain BaseViewHolder in this stub, where the library passes the holder type K.
     */
    protected abstract void convertHead(BaseViewHolder helper, T item);

    @Override
    int itemViewType(T item) {
        return item.isHeader ? SECTION_HEADER : 0;
    }

    @Override
    int layoutFor(int viewType) {
        return viewType == SECTION_HEADER ? mSectionHeadResId : super.layoutFor(viewType);
    }

    @Override
    void bind(BaseViewHolder helper, T item) {
        if (item.isHeader) convertHead(helper, item);
        else convert(helper, item);
    }
}
