package com.alsator.p628.valueObjects;

import java.util.List;

public class DialogPickerList extends DialogBase {
    public static final String ListPropertyItem = "item";

    private List<DialogPickerListItem> _items;
    private DialogPickerListItem _item;

    private DialogPickerListItem _originalItem;

    /**
     * The list is kept by reference, not copied. The current and original item start as the same
     * reference.
     */
    public DialogPickerList(List<DialogPickerListItem> items,
                            DialogPickerListItem item) {
        _items = items;

        _item = item;
        _originalItem = item;
    }

    /**
     * @return the items
     */
    public List<DialogPickerListItem> getItems() {
        return _items;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(List<DialogPickerListItem> items) {
        _items = items;
    }

    /**
     * @return the item
     */
    public DialogPickerListItem getItem() {
        return _item;
    }

    /**
     * @param item
     *            the item to set
     */
    public void setItem(DialogPickerListItem item) {
        // This is a reference comparison. Listeners get null as the old value.
        if (_item != item) {
            _item = item;

            notify(ListPropertyItem, null, _item);
        }
    }

    /**
     * @return the originalItem
     */
    public DialogPickerListItem getOriginalItem() {
        return _originalItem;
    }

    /**
     * @param originalItem
     *            the originalItem to set
     */
    public void setOriginalItem(DialogPickerListItem originalItem) {
        // Changing the original item does not notify.
        _originalItem = originalItem;
    }

}
