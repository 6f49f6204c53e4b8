/*
 * Callback for a category row button, passing the item, its position and a checked flag.
 */
package com.selnenix.android.todisk.listener;

import com.selnenix.android.todisk.data.CategoryItem;

public interface OnCategoryDataClickBtnListener {
	public void onCategoryDataClickBtn(CategoryItem item, int position, boolean isCheck);
}
