/*
 * Holds one launchable app entry: its component, an item id, a screen id, an ordering value, a
 * cell index, a pinned flag and an array of TaskProgress slots that addSlot keeps unique by name.
 * The slot methods match entries by getName() rather than by identity, so two distinct
 * TaskProgress objects with the same name count as one slot. createIntent turns the stored
 * component into a launch intent.
 */
package com.pritavan.app.launcherpp.freemium.data;

import android.content.ComponentName;
import android.content.Intent;

import com.pritavan.android.util.array.ArrayUtils;
import com.pritavan.app.launcherpp.freemium.layout.LauncherLayout.TaskProgress;

public class AppItem extends LauncherItem {

    private long id;

    private long screenId;

    private ComponentName component;

    private long sortOrder;

    private int cellIndex;

    private boolean pinned;

    private TaskProgress[] slots;


    /**
     * Passes type code 0 to LauncherItem and starts with an empty slot array, so the slot loops
     * have an array to walk before any setSlots call.
     */
    public AppItem(ComponentName component, long itemId) {
        super(0);
        this.component = component;
        id = itemId;
        slots = new TaskProgress[0];
    }

    public long getId() {
        return id;
    }

    public ComponentName getComponent() {
        return component;
    }

    public long getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getScreenId() {
        return screenId;
    }

    public void setScreenId(long screenId) {
        this.screenId = screenId;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public TaskProgress[] getSlots() {
        return slots;
    }

    public void setSlots(TaskProgress[] slots) {
        this.slots = slots;
    }

    /**
     * Ignores null and any slot whose name is already present; otherwise the array is replaced by
     * one with the new slot inserted at index slots.length, after every existing entry.
     */
    public void addSlot(TaskProgress slot) {
        if(slot == null)
            return;

        for(TaskProgress otherSlot : slots)
            if(otherSlot.getName().equals(slot.getName()))
                return;

        slots = ArrayUtils.insert(TaskProgress.class, slots, slot, slots.length);
    }

    /**
     * Removes only the first entry whose name matches; later entries with the same name, which
     * setSlots can supply, stay.
     */
    public void removeSlot(TaskProgress slot) {
        for(int i = 0; i < slots.length; i++)
            if(slots[i].getName().equals(slot.getName())) {
                slots = ArrayUtils.remove(TaskProgress.class, slots, i);
                break;
            }
    }

    /**
     * Null entries are skipped, so an array passed to setSlots may hold gaps without breaking this
     * check.
     */
    public boolean containsSlot(TaskProgress slot) {
        boolean exists = false;

        for(TaskProgress t : slots)
            if(t != null && slot.getName().equals(t.getName())) {
                exists = true;
                break;
            }

        return exists;
    }

    /**
     * Builds a MAIN/LAUNCHER intent for the stored component; NEW_TASK is required when an
     * activity is started from outside an activity context.
     */
    public Intent createIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .setComponent(component);
        return intent;
    }

    @Override
    public void citrus() {}

}
