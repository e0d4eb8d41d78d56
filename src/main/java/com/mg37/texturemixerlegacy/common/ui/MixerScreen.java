package com.mg37.texturemixerlegacy.common.ui;

import com.mg37.texturemixerlegacy.common.Category;
import com.mg37.texturemixerlegacy.common.Crosshair;
import com.mg37.texturemixerlegacy.common.InventorySplit;
import com.mg37.texturemixerlegacy.common.LegacyCore;
import com.mg37.texturemixerlegacy.common.MixObject;
import com.mg37.texturemixerlegacy.common.MixerConfig;
import com.mg37.texturemixerlegacy.common.PackSource;
import com.mg37.texturemixerlegacy.common.Scan;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Texture mixer screen: a tabbed category bar on top, a search-and-list pane
 * on the left, and pack selection and preview for the selected object on the
 * right.
 *
 * All platform-specific work goes through Gfx.
 */
public final class MixerScreen {

    // --- theme -----------------------------------------------------------

    private static final int TEXT = 0xFFFFFFFF;
    private static final int TEXT_DIM = 0xFFA0A0A0;
    private static final int INACTIVE = 0xFF606060;
    private static final int GOLD = 0xFFFFC94A;
    private static final int WARNING = 0xFFFF8060;

    private static final int BORDER = 0xFF505050;

    private static final int PANEL = 0xA0000000;
    private static final int ROW_HOVER = 0x30FFFFFF;

    // --- layout constants (pixels) ---------------------------------------

    private static final int MARGIN = 6;
    private static final int HEADER = 22;
    private static final int FOOTER = 24;
    private static final int TAB_HEIGHT = 16;
    private static final int ROW_HEIGHT = 18;
    private static final int ICON = 16;
    private static final int ICON_GAP = 4;
    private static final int ROW_ICON = 10;
    private static final int LIST_TOP = HEADER + 10;
    private static final int MAX_PREVIEWS = 12;

    /** Row filter, chosen with the chips under the search box. */
    private static final int FILTER_ALL = 0;
    private static final int FILTER_CONFLICTS = 1;
    private static final int FILTER_MINE = 2;

    private static final int KEY_ESCAPE = 1;
    private static final int KEY_BACK = 14;
    private static final int KEY_TAB = 15;
    private static final int KEY_UP = 200;
    private static final int KEY_DOWN = 208;
    private static final int KEY_LEFT = 203;
    private static final int KEY_RIGHT = 205;

    private final Gfx gfx;

    private Scan scan;
    private String scanError;
    private Labels labels;

    /** The pick-set that was applied when the screen opened. */
    private Map<String, String> saved = new TreeMap<>();
    /** Picks as edited in this screen; they reach the game only on Apply. */
    private final Map<String, String> pending = new TreeMap<>();

    private final List<Tab> tabs = new ArrayList<>();
    private int tabIndex;
    private String search = "";

    private final List<Row> rows = new ArrayList<>();
    private final Map<String, Image> images = new HashMap<>();

    private final List<Button> buttons = new ArrayList<>();
    private Button resetOne;
    private Button applyButton;
    private Button resetAll;

    private String status;
    private int statusColor = TEXT_DIM;

    private boolean applyRequested;
    private int applyAt;

    /**
     * Tooltip queued during render, drawn in a second pass so overlapping
     * widgets can never paint over it.
     */
    private List<String> tooltip;
    private int tooltipX;
    private int tooltipY;

    private int cursorTicks;
    /** {x, y, w, h} of the preview area's play button, when present. */
    private int[] playBox;

    private int soundIndex;
    /** Whether the current object has been auditioned at least once. */
    private boolean soundPlayedOnce;
    private String lastSelected;

    // computed geometry
    private int width;
    private int height;
    private int top;
    private int bottom;
    private int leftX;
    private int leftW;
    private int rightX;
    private int rightW;
    private int listX;
    private int listW;
    private int listY;
    private int listH;
    private int selectorY;
    /** Baseline while a second (inventory) selector row is shown above it. */
    private int mainSelectorY;
    private int inventorySelectorY = -1;
    /** Split-by-context toggle: {x, y, w}; w == 0 when the target cannot split. */
    private int[] splitToggle = {0, 0, 0};
    /** Whether a target has inventory-only artwork, cached per key. */
    private final Map<String, Boolean> splitSupport = new HashMap<>();
    private int stripY;

    private int[] tabXs = new int[0];
    private int[] tabWs = new int[0];

    public MixerScreen(Gfx gfx) {
        this.gfx = gfx;
        // Start from the picks currently in effect.
        saved = new TreeMap<>(LegacyCore.picks());
        pending.putAll(saved);
        rescan();
    }

    /** Builds or rebuilds the tab contents from the current scan. */
    private void rescan() {
        tabs.clear();
        try {
            scan = LegacyCore.scan();
            scanError = null;
        } catch (Exception e) {
            scan = null;
            scanError = String.valueOf(e.getMessage());
            LegacyCore.platform().log("Tarama başarısız: " + e);
            return;
        }
        labels = new Labels(gfx, scan.classifier.index());
        splitSupport.clear();

        // First tab: everything, the quickest way to find one thing wherever
        // it lives. Grouped by category, it reads like the tabs below.
        List<String> all = new ArrayList<>(scan.objects.keySet());
        sortKeys(all, true);
        tabs.add(new Tab(null, labels.t("tab.all"), all));

        for (Category category : Category.values()) {
            List<String> keys = new ArrayList<>();
            for (MixObject object : scan.objects.values()) {
                if (object.category == category) keys.add(object.key);
            }
            if (keys.isEmpty()) continue;
            sortKeys(keys, false);
            tabs.add(new Tab(category, labels.categoryTitle(category), keys));
        }

        tabIndex = Math.min(tabIndex, tabs.size() - 1);
    }

    /**
     * Sorts object keys into a readable order:
     *
     *   1. group, so related things stay together,
     *   2. sub-order within the group,
     *   3. alphabetical by translated name as the final tie-breaker, so no
     *      two different objects ever keep an arbitrary position.
     */
    private void sortKeys(List<String> keys, final boolean grouped) {
        final Map<String, Labels.Group> groups = new HashMap<>();
        for (String key : keys) groups.put(key, group(key, grouped));

        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                Labels.Group ga = groups.get(a), gb = groups.get(b);

                // In the "all" tab it sorts by category first and by the
                // regular group second.
                if (grouped) {
                    if (ga.order != gb.order) return ga.order < gb.order ? -1 : 1;
                    ga = group(a, false);
                    gb = group(b, false);
                }

                if (ga != null && gb != null) {
                    if (ga.order != gb.order) return ga.order < gb.order ? -1 : 1;
                    int byTitle = ga.title.compareToIgnoreCase(gb.title);
                    if (byTitle != 0) return byTitle;
                }

                int ia = labels.order(a), ib = labels.order(b);
                if (ia != ib) return ia < ib ? -1 : 1;

                return labels.label(a).compareToIgnoreCase(labels.label(b));
            }
        });
    }

    private Labels.Group group(String key, boolean grouped) {
        if (grouped) {
            // PvP is bucketed out of its category so the whole set lands in
            // one place.
            if (labels.isPvp(key)) return labels.pvpGroup();

            Category category = Category.of(key);
            return new Labels.Group(labels.categoryTitle(category), category.ordinal());
        }
        return labels.group(key);
    }

    private Tab tab() {
        return tabs.isEmpty() ? null : tabs.get(tabIndex);
    }

    private String t(String key, Object... args) {
        // Before a successful scan there are no labels, but the texts translate all the same.
        return (labels != null ? labels : new Labels(gfx, null)).t(key, args);
    }

    // --- geometry --------------------------------------------------------

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        top = HEADER;
        bottom = height - FOOTER;
        leftX = MARGIN;
        leftW = Math.max(130, Math.min(220, width * 2 / 5));
        rightX = leftX + leftW + 4;
        rightW = width - MARGIN - rightX;
        listX = leftX + 1;
        listW = leftW - 2;
        listY = top + LIST_TOP;
        listH = bottom - listY - 2;
        selectorY = bottom - 58;
        stripY = selectorY + 14;

        buttons.clear();
        int y = height - FOOTER + 5;
        int x = width - MARGIN - gfx.textWidth(t("by")) - 8;

        int wApply = buttonWidth("apply");
        int wCancel = buttonWidth("cancel");
        int wReset = buttonWidth("reset_all");
        x -= wApply;
        applyButton = addButton(x, y, wApply, 14, t("apply"), true, new Runnable() {
            @Override public void run() { requestApply(); }
        });
        x -= wCancel + 4;
        addButton(x, y, wCancel, 14, t("cancel"), false, new Runnable() {
            @Override public void run() { gfx.close(); }
        });
        x -= wReset + 4;
        resetAll = addButton(x, y, wReset, 14, t("reset_all"), false, new Runnable() {
            @Override public void run() {
                pending.clear();
                status = null;
                rebuildRows();
            }
        });

        resetOne = addButton(rightX + rightW / 2 - 40, bottom - 18, 80, 13,
                t("reset"), false, new Runnable() {
                    @Override public void run() {
                        String key = selectedKey();
                        if (key != null) {
                            pending.remove(key);
                            pending.remove(InventorySplit.key(key));
                            rebuildRows();
                        }
                    }
                });

        // Transfer buttons, top-right: export, then import.
        addButton(width - MARGIN - 30, 4, 14, 14, "", false, new Runnable() {
            @Override public void run() { exportPicks(); }
        });
        addButton(width - MARGIN - 14, 4, 14, 14, "", false, new Runnable() {
            @Override public void run() { importPicks(); }
        });

        layoutTabs();
        rebuildRows();
    }

    private int buttonWidth(String key) {
        return Math.max(50, gfx.textWidth(t(key)) + 14);
    }

    private Button addButton(int x, int y, int w, int h, String label,
                             boolean primary, Runnable action) {
        Button button = new Button(x, y, w, h, label, primary, action);
        buttons.add(button);
        return button;
    }

    private void layoutTabs() {
        int n = tabs.size();
        tabXs = new int[n];
        tabWs = new int[n];
        int left = MARGIN;
        int available = width - MARGIN - 34 - left;

        // Tabs sized to their labels: generous padding first, tighter if the
        // row does not fit.
        int total = 0;
        for (int padEach : new int[] {14, 8}) {
            total = 0;
            for (int i = 0; i < n; i++) {
                tabWs[i] = gfx.textWidth(tabs.get(i).title) + padEach;
                total += tabWs[i];
            }
            if (total <= available) break;
        }
        // Last resort: cap every tab at a common width.
        if (total > available) {
            int cap = 0;
            for (int w : tabWs) cap = Math.max(cap, w);
            for (; cap > 24; cap--) {
                total = 0;
                for (int w : tabWs) total += Math.min(w, cap);
                if (total <= available) break;
            }
            for (int i = 0; i < n; i++) {
                tabWs[i] = Math.min(tabWs[i], cap);
            }
        }
        int x = left + Math.max(0, (available - total) / 2);
        for (int i = 0; i < n; i++) {
            tabXs[i] = x;
            x += tabWs[i];
        }
    }

    private void rebuildRows() {
        rows.clear();
        Tab tab = tab();
        if (tab == null) return;

        String query = search.trim().toLowerCase(Locale.ROOT);
        String lastHeader = null;
        for (String key : tab.keys) {
            if (!passes(tab, key, query)) continue;
            Labels.Group group = group(key, tab.category == null);
            String header = group == null ? null : group.title;
            if (header != null && !header.equals(lastHeader)) {
                rows.add(new Row(null, header));
            }
            lastHeader = header;
            rows.add(new Row(key, null));
        }

        if (tab.selected == null || !visible(tab.selected)) {
            tab.selected = firstKey();
        }
        clampScroll();
        updateButtons();
    }

    private boolean passes(Tab tab, String key, String query) {
        MixObject object = scan.objects.get(key);
        if (tab.filter == FILTER_CONFLICTS && !object.isConflict()) return false;
        // "Mine" counts a per-context override too: it is still a change
        // you made.
        if (tab.filter == FILTER_MINE
                && !pending.containsKey(key)
                && !pending.containsKey(InventorySplit.key(key))) {
            return false;
        }
        if (query.isEmpty()) return true;
        // Match against the translated name, and keep the raw key matchable
        // too.
        return labels.label(key).toLowerCase(Locale.ROOT).contains(query)
                || key.contains(query);
    }

    private boolean visible(String key) {
        for (Row row : rows) {
            if (key.equals(row.key)) return true;
        }
        return false;
    }

    private String firstKey() {
        for (Row row : rows) {
            if (row.key != null) return row.key;
        }
        return null;
    }

    private String selectedKey() {
        Tab tab = tab();
        return tab == null ? null : tab.selected;
    }

    private void clampScroll() {
        Tab tab = tab();
        if (tab == null) return;
        int maxScroll = Math.max(0, rows.size() * ROW_HEIGHT - listH);
        tab.scroll = Math.max(0, Math.min(maxScroll, tab.scroll));
    }

    // --- state helpers ---------------------------------------------------

    /** Choices: the highest-priority pack first, vanilla last. */
    private List<String> options(MixObject object) {
        List<String> options = object.packs();
        Collections.reverse(options);
        options.add(PackSource.VANILLA);
        return options;
    }

    private int chosenIndex(MixObject object) {
        String pick = pending.get(object.key);
        return pick == null ? -1 : options(object).indexOf(pick);
    }

    private String shownPack(MixObject object) {
        int index = chosenIndex(object);
        return options(object).get(Math.max(0, index));
    }

    private void choose(MixObject object, int index) {
        List<String> options = options(object);
        if (index < 0 || index >= options.size()) return;
        if (index == 0) {
            pending.remove(object.key);
        } else {
            pending.put(object.key, options.get(index));
        }
        status = null;
        gfx.click();
        updateButtons();
        if (object.category == Category.SOUNDS) {
            // Sounds play right away so the new pick can be heard.
            soundPlayedOnce = false;
            playSound(false);
        }
        // Under the "mine" filter the visible rows depend on the picks.
        if (tab().filter == FILTER_MINE) rebuildRows();
    }

    private boolean modified(String key) {
        String now = pending.get(key);
        String before = saved.get(key);
        return now == null ? before != null : !now.equals(before);
    }

    private int changeCount() {
        Set<String> keys = new LinkedHashSet<>(pending.keySet());
        keys.addAll(saved.keySet());
        int n = 0;
        for (String key : keys) {
            if (modified(key)) n++;
        }
        return n;
    }

    private void updateButtons() {
        if (applyButton == null) return;
        applyButton.enabled = changeCount() > 0 && !applyRequested;
        resetAll.enabled = !pending.isEmpty();
        String key = selectedKey();
        resetOne.enabled = key != null && (pending.containsKey(key)
                || pending.containsKey(InventorySplit.key(key)));
    }

    private boolean supportsSplit(MixObject object) {
        Boolean cached = splitSupport.get(object.key);
        if (cached == null) {
            cached = InventorySplit.supports(scan, object);
            splitSupport.put(object.key, cached);
        }
        return cached;
    }

    private String inventoryPack(MixObject object) {
        return pending.get(InventorySplit.key(object.key));
    }

    /**
     * Toggles per-context mode. Turning it on seeds the inventory context with
     * the pack currently shown, so enabling it never changes anything on its own.
     */
    private void toggleSplit(MixObject object) {
        String key = InventorySplit.key(object.key);
        if (pending.containsKey(key)) {
            pending.remove(key);
        } else {
            pending.put(key, shownPack(object));
        }
        status = null;
        updateButtons();
        // Under the "mine" filter the visible rows depend on the picks.
        if (tab().filter == FILTER_MINE) rebuildRows();
    }

    private void cycleInventory(MixObject object, int direction) {
        List<String> options = options(object);
        int n = options.size();
        int current = Math.max(0, options.indexOf(inventoryPack(object)));
        pending.put(InventorySplit.key(object.key),
                options.get(((current + direction) % n + n) % n));
        status = null;
        gfx.click();
        updateButtons();
    }

    /**
     * Lays out the preview selectors for this object and places the reset
     * button and the split toggle beside each other. Recomputed every time it
     * is needed, so nothing goes stale when a second context appears.
     */
    private void layoutSplit(MixObject object) {
        boolean splits = object != null && supportsSplit(object)
                && inventoryPack(object) != null;
        inventorySelectorY = splits ? selectorY : -1;
        mainSelectorY = splits ? selectorY - 14 : selectorY;

        // The toggle is only offered where the target can split.
        boolean supported = object != null && supportsSplit(object);
        int toggleW = supported ? 12 + gfx.textWidth(t("split")) : 0;

        int resetW = resetOne.w + (toggleW > 0 ? 8 + toggleW : 0);
        resetOne.x = rightX + (rightW - resetW) / 2;
        splitToggle = new int[] { resetOne.x + resetOne.w + 8, resetOne.y + 2, toggleW };
    }

    private String packTitle(String id) {
        if (PackSource.VANILLA.equals(id)) return t("vanilla");
        PackSource pack = scan.pack(id);
        return pack != null ? pack.title() : id;
    }

    private void requestApply() {
        applyRequested = true;
        applyAt = cursorTicks + 2;
        status = t("status.applying");
        statusColor = GOLD;
        updateButtons();
    }

    private void applyNow() {
        applyRequested = false;
        try {
            LegacyCore.apply(pending);
            saved = new TreeMap<>(LegacyCore.picks());
            status = t("status.applied");
            statusColor = TEXT_DIM;
        } catch (Exception e) {
            LegacyCore.platform().log("Uygulanamadı: " + e);
            status = t("status.failed", e.getMessage());
            statusColor = WARNING;
        }
        updateButtons();
    }

    private void exportPicks() {
        gfx.copy(MixerConfig.toJson(pending));
        status = t("status.exported");
        statusColor = TEXT_DIM;
    }

    private void importPicks() {
        String json = gfx.paste();
        Map<String, String> imported = json == null
                ? Collections.<String, String>emptyMap() : LegacyCore.importPicks(json);
        if (imported.isEmpty()) {
            status = t("status.import_failed");
            statusColor = WARNING;
            return;
        }
        pending.clear();
        pending.putAll(imported);
        status = t("status.imported", imported.size());
        statusColor = GOLD;
        rebuildRows();
    }

    // --- rendering -------------------------------------------------------

    public void render(int mouseX, int mouseY) {
        if (applyRequested && cursorTicks >= applyAt) applyNow();
        cursorTicks++;
        tooltip = null;

        gfx.background();

        if (scan == null) {
            String error = t("status.scan_failed", scanError);
            gfx.text(error, (width - gfx.textWidth(error)) / 2, height / 2 - 4, WARNING);
            return;
        }

        // Moving to another object stops its audition.
        String selectedNow = selectedKey();
        if (selectedNow == null ? lastSelected != null : !selectedNow.equals(lastSelected)) {
            SoundPreview.stop();
            soundIndex = 0;
            soundPlayedOnce = false;
            lastSelected = selectedNow;
        }

        renderTabs(mouseX, mouseY);

        // Left pane: search + list.
        panel(leftX, top, leftW, bottom - top);
        renderSearch();
        renderChips(mouseX, mouseY);
        renderList(mouseX, mouseY);

        // Right pane: pickers for the selected object.
        panel(rightX, top, rightW, bottom - top);
        renderDetails(mouseX, mouseY);

        renderFooter();
        for (Button button : buttons) {
            if (button == resetOne && selectedKey() == null) continue;
            button.render(mouseX, mouseY);
        }
        renderTransferIcons(mouseX, mouseY);

        if (tooltip != null) gfx.tooltip(tooltip, tooltipX, tooltipY);
    }

    private void panel(int x, int y, int w, int h) {
        gfx.rect(x, y, x + w, y + h, PANEL);
        outline(x, y, w, h, BORDER);
    }

    private void outline(int x, int y, int w, int h, int color) {
        gfx.rect(x, y, x + w, y + 1, color);
        gfx.rect(x, y + h - 1, x + w, y + h, color);
        gfx.rect(x, y + 1, x + 1, y + h - 1, color);
        gfx.rect(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    private void renderTabs(int mouseX, int mouseY) {
        int y = 3;
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == tabIndex;
            boolean hovered = overTab(i, mouseX, mouseY);
            int x = tabXs[i];
            int w = tabWs[i];

            // A translucent fill behind the active tab, plus a subtle one
            // under the hovered tab. No frame - the fill carries both states,
            // and only the label turns gold.
            if (selected || hovered) {
                gfx.rect(x + 1, y, x + w - 1, y + TAB_HEIGHT,
                        selected ? 0x60000000 : ROW_HOVER);
            }
            String title = fit(tabs.get(i).title, w - 6);
            int tw = gfx.textWidth(title);
            int labelX = x + (w - tw) / 2;
            int labelY = y + (TAB_HEIGHT - 8) / 2;
            int color = selected ? GOLD : (hovered ? TEXT : TEXT_DIM);
            gfx.text(title, labelX, labelY, color);
            if (selected) {
                // Underline under the title text, not the tile.
                gfx.rect(labelX, labelY + 10, labelX + tw, labelY + 11, GOLD);
            }
        }
        gfx.rect(0, top - 2, width, top - 1, BORDER);
    }

    private void renderSearch() {
        int x = leftX + 3;
        int y = top + 3;
        int w = leftW - 6;
        gfx.rect(x, y, x + w, y + 13, TEXT_DIM);
        gfx.rect(x + 1, y + 1, x + w - 1, y + 12, 0xFF000000);

        boolean caret = (cursorTicks / 30) % 2 == 0;
        if (search.isEmpty()) {
            gfx.text(t("search"), x + 4, y + 3, INACTIVE);
            if (caret) gfx.rect(x + 3, y + 2, x + 4, y + 11, TEXT);
        } else {
            String shown = search;
            while (gfx.textWidth(shown) > w - 10 && shown.length() > 0) {
                shown = shown.substring(1); // keep the caret end visible
            }
            gfx.text(shown, x + 4, y + 3, TEXT);
            if (caret) {
                int caretX = x + 4 + gfx.textWidth(shown) + 1;
                gfx.rect(caretX, y + 2, caretX + 1, y + 11, TEXT);
            }
        }
    }

    // The list's filter chips.
    private static final int[] CHIP_FILTERS = {FILTER_ALL, FILTER_CONFLICTS, FILTER_MINE};

    private static String chipKey(int filter) {
        return filter == FILTER_CONFLICTS ? "filter.conflicts"
                : filter == FILTER_MINE ? "filter.mine" : "filter.all";
    }

    /** Chip geometry, shared by rendering and clicks. Returns {filter, x, w}. */
    private List<int[]> chips() {
        List<int[]> out = new ArrayList<>();
        // The search box is 3px from each edge; the chips live inside that, so
        // the gap under each one is the same as the one under the box.
        int x = leftX + 3;
        int avail = leftW - 6 - 6;

        // Keep the full captions when they fit; shrink the whole row together
        // only when they cannot.
        int wanted = 0;
        for (int filter : CHIP_FILTERS) wanted += gfx.textWidth(t(chipKey(filter))) + 8;
        for (int filter : CHIP_FILTERS) {
            int w = gfx.textWidth(t(chipKey(filter))) + 8;
            if (wanted > avail) w = Math.min(avail / CHIP_FILTERS.length, w);
            out.add(new int[] { filter, x, w });
            x += w + 3;
        }
        return out;
    }

    private void renderChips(int mouseX, int mouseY) {
        int y = top + 19;
        for (int[] chip : chips()) {
            boolean active = chip[0] == tab().filter;
            // One source for hover and click: the geometry above.
            boolean hover = mouseX >= chip[1] && mouseX < chip[1] + chip[2]
                    && mouseY >= y && mouseY < y + 11;
            gfx.rect(chip[1], y, chip[1] + chip[2], y + 11,
                    active ? 0xFF555555 : hover ? 0xFF444444 : 0xFF2A2A2A);
            String label = fit(t(chipKey(chip[0])), chip[2] - 4);
            gfx.text(label, chip[1] + (chip[2] - gfx.textWidth(label)) / 2, y + 2,
                    active ? GOLD : hover ? TEXT : TEXT_DIM);
        }
    }

    private void renderList(int mouseX, int mouseY) {
        Tab tab = tab();
        String selected = tab.selected;
        boolean hoverList = inList(mouseX, mouseY);
        // Row content stops before the scrollbar.
        int barRight = listX + listW - 7;
        int contentRight = barRight - 3;

        gfx.scissor(listX, listY, listW, listH);
        int firstRow = Math.max(0, tab.scroll / ROW_HEIGHT);
        for (int i = firstRow; i < rows.size(); i++) {
            int y = listY + i * ROW_HEIGHT - tab.scroll;
            if (y > listY + listH) break;
            Row row = rows.get(i);

            if (row.key == null) {
                String header = fit(row.header, listW - 20);
                int hw = gfx.textWidth(header);
                gfx.text(header, listX + 4, y + 6, GOLD);
                gfx.rect(listX + 8 + hw, y + 10, barRight, y + 11, BORDER);
                continue;
            }

            String key = row.key;
            MixObject object = scan.objects.get(key);
            boolean isSelected = key.equals(selected);
            boolean hovered = hoverList && mouseY >= y && mouseY < y + ROW_HEIGHT;

            if (isSelected) {
                gfx.rect(listX + 2, y, barRight, y + ROW_HEIGHT, TEXT_DIM);
                gfx.rect(listX + 3, y + 1, barRight - 1, y + ROW_HEIGHT - 1, 0xFF000000);
            } else if (hovered) {
                gfx.rect(listX + 2, y, barRight, y + ROW_HEIGHT, ROW_HOVER);
            }

            int textX = listX + 5;
            // The object's real item icon, when it has one.
            Gfx.ItemInfo marker = labels.item(key);
            if (marker != null) {
                gfx.drawItem(marker.stack, textX, y + 1, 1f);
            }
            textX += ICON + ICON_GAP;

            // Which pack supplies it, shown without having to open the
            // right-hand side. Limited to half the content, so a long name can
            // never print underneath it.
            String shown = shownPack(object);
            boolean chosen = chosenIndex(object) >= 0;
            String slot = (modified(key) ? "* " : "") + packTitle(shown);
            int slotWanted = contentRight - textX;
            slot = fit(slot, slotWanted / 2 - ROW_ICON - 3);
            int slotWidth = gfx.textWidth(slot);
            gfx.text(slot, contentRight - slotWidth, y + 5,
                    chosen ? GOLD : (object.isConflict() ? TEXT_DIM : INACTIVE));
            drawPackIcon(shown, contentRight - slotWidth - ROW_ICON - 3, y + 4, ROW_ICON);

            String label = fit(labels.label(key), (contentRight - slotWidth - ROW_ICON - 8) - textX);
            gfx.text(label, textX, y + 5, isSelected ? GOLD : (hovered ? TEXT : 0xFFD0D0D0));
        }
        gfx.endScissor();

        // Scrollbar.
        int totalHeight = rows.size() * ROW_HEIGHT;
        if (totalHeight > listH) {
            int barX = listX + listW - 6;
            int thumb = Math.max(16, listH * listH / totalHeight);
            int travel = listH - thumb;
            int thumbY = listY + (int) (travel * (tab.scroll / (double) (totalHeight - listH)));
            gfx.rect(barX, listY, barX + 5, listY + listH, 0xFF000000);
            gfx.rect(barX, thumbY, barX + 5, thumbY + thumb, 0xFF808080);
            gfx.rect(barX, thumbY, barX + 4, thumbY + thumb - 1, 0xFFC0C0C0);
        }

        if (rows.isEmpty()) {
            // Say why the list is empty: a search that matched nothing, a
            // filter that matched nothing, or an actually empty category.
            String message;
            if (!search.trim().isEmpty()) {
                message = t("empty_search");
            } else if (tab.filter != FILTER_ALL) {
                message = t("empty_filter");
            } else {
                message = t("empty");
            }
            gfx.text(fit(message, listW - 12), listX + 6, listY + 6, TEXT_DIM);
        }
    }

    private void renderDetails(int mouseX, int mouseY) {
        String key = selectedKey();
        int centerX = rightX + rightW / 2;

        if (key == null) {
            // Nothing selected: with only the "all" tab there is nothing at
            // all, otherwise prompt for a selection.
            String hint = tabs.size() <= 1 ? t("empty") : t("select_hint");
            hint = fit(hint, rightW - 12);
            gfx.text(hint, centerX - gfx.textWidth(hint) / 2,
                    top + (bottom - top) / 2 - 4, TEXT_DIM);
            return;
        }

        MixObject object = scan.objects.get(key);
        List<String> options = options(object);
        int chosen = chosenIndex(object);
        String shown = shownPack(object);

        // Object name + detail icon.
        gfx.text(fit(labels.label(key), rightW - 26), rightX + 8, top + 6, TEXT);
        int iconX = rightX + rightW - 14;
        int iconY = top + 5;
        boolean overIcon = mouseX >= iconX && mouseX < iconX + 8
                && mouseY >= iconY && mouseY < iconY + 10;
        outline(iconX, iconY, 8, 10, overIcon ? GOLD : INACTIVE);
        int iconColor = overIcon ? GOLD : INACTIVE;
        gfx.rect(iconX + 3, iconY + 2, iconX + 5, iconY + 3, iconColor);
        gfx.rect(iconX + 3, iconY + 4, iconX + 5, iconY + 8, iconColor);
        if (overIcon) setTooltip(details(object, shown), mouseX, mouseY);

        layoutSplit(object);
        renderPreview(object, shown, rightX + 8, top + 20,
                rightW - 16, mainSelectorY - 8 - (top + 20), mouseX, mouseY);

        // Pack selectors - the first row doubles as the world selector for
        // targets with two contexts.
        String inventoryPack = inventorySelectorY >= 0 ? inventoryPack(object) : null;
        renderSelector(mainSelectorY, shown,
                inventoryPack != null ? t("split.world", packTitle(shown)) : packTitle(shown),
                chosen >= 0 ? GOLD : TEXT_DIM, mouseX, mouseY);
        if (inventoryPack != null) {
            renderSelector(inventorySelectorY, inventoryPack,
                    t("split.inventory", packTitle(inventoryPack)), GOLD, mouseX, mouseY);
        }

        // The toggle, drawn as an actual control rather than light text: an
        // empty box when off, a filled one when there is a second context.
        if (splitToggle[2] > 0) {
            int tx = splitToggle[0];
            int ty = splitToggle[1];
            boolean over = mouseX >= tx - 1 && mouseX < tx + splitToggle[2]
                    && mouseY >= ty - 1 && mouseY < ty + 10;
            outline(tx, ty, 9, 9, over ? TEXT : TEXT_DIM);
            gfx.rect(tx + 1, ty + 1, tx + 8, ty + 8, 0xFF000000);
            if (inventoryPack != null) {
                gfx.rect(tx + 2, ty + 2, tx + 7, ty + 7, GOLD);
            }
            gfx.text(t("split"), tx + 12, ty + 1, over ? TEXT : TEXT_DIM);
            if (over) {
                List<String> lines = new ArrayList<String>();
                lines.add(t("split.tooltip"));
                setTooltip(lines, mouseX, mouseY);
            }
        }

        // Pack icon strip: the chosen (or default) slot and the hovered one
        // stay bright, the rest are dimmed.
        int n = options.size();
        int stripX = stripX(n);
        for (int i = 0; i < n; i++) {
            int x = stripX + i * (ICON + 4);
            boolean hover = mouseX >= x - 1 && mouseX < x + ICON + 1
                    && mouseY >= stripY - 1 && mouseY < stripY + ICON + 1;
            drawPackIcon(options.get(i), x, stripY, ICON);
            boolean active = i == chosen || (chosen < 0 && i == 0);
            if (!active && !hover) {
                gfx.rect(x, stripY, x + ICON, stripY + ICON, 0x88202020);
            }
            int slot = i == chosen ? GOLD : (hover ? TEXT : (chosen < 0 && i == 0 ? TEXT_DIM : BORDER));
            outline(x - 1, stripY - 1, ICON + 2, ICON + 2, slot);
            if (hover) setTooltip(packTooltip(options.get(i)), mouseX, mouseY);
        }
    }

    private List<String> details(MixObject object, String shown) {
        List<String> lines = new ArrayList<String>();
        lines.add(labels.label(object.key));
        lines.add("§7" + object.key);
        int n = object.packs().size();
        lines.add(t("details.packs", n));
        List<String> files = object.files(shown);
        if (!files.isEmpty()) {
            lines.add(t("details.files", packTitle(shown)));
            for (int i = 0; i < files.size() && i < 10; i++) {
                lines.add("§7 " + files.get(i));
            }
            if (files.size() > 10) {
                lines.add("§7 " + t("details.more", files.size() - 10));
            }
        }
        return lines;
    }

    private List<String> packTooltip(String id) {
        List<String> lines = new ArrayList<String>();
        lines.add(packTitle(id));
        PackSource pack = scan.pack(id);
        if (pack != null && !pack.isVanilla()) {
            String desc = pack.description();
            // One gray line per non-blank description line.
            for (String line : desc.split("\n")) {
                if (!line.trim().isEmpty()) lines.add("§7" + line);
            }
        }
        return lines;
    }

    private void renderFooter() {
        gfx.rect(0, bottom + 1, width, bottom + 2, BORDER);
        String message = status;
        int color = statusColor;
        if (message == null && changeCount() > 0) {
            message = t("status.pending", changeCount());
            color = GOLD;
        }
        if (message != null) {
            int available = resetAll.x - MARGIN - 6;
            gfx.text(fit(message, available), MARGIN, height - FOOTER + 8, color);
        }
        String by = t("by");
        gfx.text(by, width - MARGIN - gfx.textWidth(by), height - FOOTER + 8, INACTIVE);
    }

    // --- preview ---------------------------------------------------------

    private static final class Shot {
        final String path;
        final Image image;
        final int u, v, w, h;

        Shot(String path, Image image, int u, int v, int w, int h) {
            this.path = path;
            this.image = image;
            this.u = u;
            this.v = v;
            this.w = w;
            this.h = h;
        }
    }

    /** A pack's own files, or the union of all layers for the vanilla entry. */
    private List<String> shownFiles(MixObject object, PackSource pack) {
        List<String> shown = new ArrayList<String>();
        if (pack != null && pack.isVanilla()) {
            Set<String> union = new LinkedHashSet<String>();
            for (String id : object.packs()) union.addAll(object.files(id));
            shown.addAll(union);
        } else if (pack != null) {
            shown.addAll(object.files(pack.id));
        }
        return shown;
    }

    private void renderPreview(MixObject object, String packId, int x, int y, int w, int h,
                               int mouseX, int mouseY) {
        PackSource pack = scan.pack(packId);
        List<String> shown = shownFiles(object, pack);
        playBox = null;

        if (object.category == Category.SOUNDS) {
            renderSoundPreview(shown, x, y, w, h, mouseX, mouseY);
            return;
        }

        // Armor gets an on-body preview, assembled from the pack's own model
        // layers.
        if (object.key.startsWith("items/armor/") && pack != null
                && renderArmor(object, pack, x, y, w, h)) {
            return;
        }

        // Collect the crops to show; decoded images come from the cache.
        List<Shot> shots = new ArrayList<Shot>();
        for (String file : shown) {
            if (!file.endsWith(".png")) continue;
            if (shots.size() >= MAX_PREVIEWS) break;
            if (pack == null) continue;
            Image image = image(pack, file);
            if (image.handle == null) continue;

            int[][] regions;
            if (object.key.equals(Crosshair.KEY)) {
                regions = new int[][] { { 0, 0, 16, 16 } };
            } else {
                regions = GuiRegions.of(file);
            }

            if (regions == null) {
                // Tall strips of square frames show their first frame only.
                int sh = image.height;
                if (sh > image.width && sh % image.width == 0) sh = image.width;
                shots.add(new Shot(file, image, 0, 0, image.width, sh));
                continue;
            }

            // Atlas coordinates are authored at the 256px reference size; scale
            // them to the pack's real dimensions so 128px and 512px packs crop
            // exactly the same widgets the reference pack cuts.
            float scale = image.width / 256f;
            for (int[] region : regions) {
                int u = Math.round(region[0] * scale);
                int v = Math.round(region[1] * scale);
                int rw = Math.min(Math.round(region[2] * scale), image.width - u);
                int rh = Math.min(Math.round(region[3] * scale), image.height - v);
                if (rw > 0 && rh > 0) shots.add(new Shot(file, image, u, v, rw, rh));
            }
        }

        if (shots.isEmpty()) {
            // Nothing to draw: at least name the files the pack provides.
            List<String> lines = new ArrayList<String>();
            lines.add(t("preview.none"));
            for (int i = 0; i < shown.size() && i < 6; i++) {
                lines.add(shown.get(i).substring(shown.get(i).lastIndexOf('/') + 1));
            }
            centeredLines(lines, x, y, w, h);
            return;
        }

        // Pick the column count that gives the largest square cells; a single
        // column uses the full width instead.
        int n = shots.size();
        int columns = 1;
        int bestCell = 0;
        for (int c = 1; c <= n; c++) {
            int rr = (n + c - 1) / c;
            int cell = Math.min(w / c, h / rr);
            if (cell > bestCell) {
                bestCell = cell;
                columns = c;
            }
        }
        boolean stack = columns == 1;
        int rows = (n + columns - 1) / columns;
        int gap = n > 1 ? 4 : 0;
        int cellW = stack ? w - gap : bestCell - gap;
        int cellH = stack ? (h / rows) - gap : bestCell - gap;

        int startX = x + (w - columns * (cellW + gap)) / 2 + gap / 2;
        int startY = y + (h - rows * (cellH + gap)) / 2 + gap / 2;
        // The particle sheet is a grid of cells; the lens snaps to them.
        boolean sheet = object.key.equals("particles/particles");

        for (int i = 0; i < n; i++) {
            Shot shot = shots.get(i);
            int cx = startX + (i % columns) * (cellW + gap);
            int cy = startY + (i / columns) * (cellH + gap);

            float scale = Math.min(cellW / (float) shot.w, cellH / (float) shot.h);
            int dw = Math.max(1, (int) (shot.w * scale));
            int dh = Math.max(1, (int) (shot.h * scale));
            int dx = cx + (cellW - dw) / 2;
            int dy = cy + (cellH - dh) / 2;

            if (n > 1) {
                gfx.rect(dx - 1, dy - 1, dx + dw + 1, dy + dh + 1, 0x40000000);
            }
            gfx.image(shot.image.handle, dx, dy, dw, dh,
                    shot.u, shot.v, shot.w, shot.h, shot.image.width, shot.image.height);

            if (mouseX >= dx && mouseX < dx + dw && mouseY >= dy && mouseY < dy + dh) {
                renderLens(shot, dx, dy, dw, dh, sheet, x, y, w, h, mouseX, mouseY);
                // File name and full texture size.
                List<String> lines = new ArrayList<String>();
                lines.add(shot.path.substring(shot.path.lastIndexOf('/') + 1));
                lines.add("\u00a77" + shot.image.width + "\u00d7" + shot.image.height);
                setTooltip(lines, mouseX, mouseY);
            }
        }
    }

    /**
     * Magnifying glass for what is under the cursor. `size` source pixels
     * (a sixteenth of the texture width, at least 8) are drawn enlarged
     * beside the shot.
     */
    private void renderLens(Shot shot, int dx, int dy, int dw, int dh, boolean sheet,
                            int x, int y, int w, int h, int mouseX, int mouseY) {
        // Small crops are already readable at their drawn size.
        if (shot.w < 32 && shot.h < 32) return;

        int texX = shot.u + (mouseX - dx) * shot.w / dw;
        int texY = shot.v + (mouseY - dy) * shot.h / dh;
        int size = Math.max(8, shot.image.width / 16);

        int sx;
        int sy;
        if (sheet) {
            sx = (texX / size) * size;
            sy = (texY / size) * size;
            // The whole cell under the cursor, so the tile the eye is looking
            // at is the one being magnified.
            int cellX = dx + (sx - shot.u) * dw / shot.w;
            int cellY = dy + (sy - shot.v) * dh / shot.h;
            outline(cellX - 1, cellY - 1, size * dw / shot.w + 2, size * dh / shot.h + 2, GOLD);
        } else {
            // Centred on the cursor, kept inside the crop.
            sx = Math.max(shot.u, Math.min(shot.u + shot.w - size, texX - size / 2));
            sy = Math.max(shot.v, Math.min(shot.v + shot.h - size, texY - size / 2));
        }

        int lens = Math.min(64, Math.min(w, h) / 2);
        int lensY = Math.max(y + 2, Math.min(y + h - lens - 2, dy + (dh - lens) / 2));
        int lensX;
        if (x + w - (dx + dw) >= lens + 8) {
            lensX = dx + dw + 6; // right of the shot
        } else if (dx - x >= lens + 8) {
            lensX = dx - lens - 6; // left of the shot
        } else {
            // No room beside it: use the corner away from the cursor.
            lensX = mouseX > x + w / 2 ? x + 2 : x + w - lens - 2;
            lensY = mouseY > y + h / 2 ? y + 2 : y + h - lens - 2;
        }

        gfx.rect(lensX - 2, lensY - 2, lensX + lens + 2, lensY + lens + 2, 0xF0101010);
        outline(lensX - 2, lensY - 2, lens + 4, lens + 4, GOLD);
        gfx.image(shot.image.handle, lensX, lensY, lens, lens, sx, sy, size, size,
                shot.image.width, shot.image.height);
    }

    // --- audition --------------------------------------------------------

    private void renderSoundPreview(List<String> shown, int x, int y, int w, int h,
                                    int mouseX, int mouseY) {
        List<String> ogg = oggs(shown);
        if (ogg.isEmpty()) {
            List<String> lines = new ArrayList<String>();
            lines.add(t("preview.none"));
            centeredLines(lines, x, y, w, h);
            return;
        }

        boolean playing = SoundPreview.isPlaying();
        String label = t(playing ? "sound.stop" : "sound.play")
                + (ogg.size() > 1 ? " (" + ((soundIndex % ogg.size()) + 1) + "/" + ogg.size() + ")" : "");

        int buttonW = Math.max(70, gfx.textWidth(label) + 24);
        int buttonH = 20;
        int bx = x + (w - buttonW) / 2;
        int by = y + h / 2 - buttonH;
        boolean hover = mouseX >= bx && mouseX < bx + buttonW
                && mouseY >= by && mouseY < by + buttonH;

        gfx.rect(bx, by, bx + buttonW, by + buttonH, hover ? 0xFFC0C0C0 : 0xFF808080);
        gfx.rect(bx + 1, by + 1, bx + buttonW - 1, by + buttonH - 1, hover ? 0xFF4A4A4A : 0xFF2A2A2A);

        // Play / stop glyph, as a little drawn icon instead of borrowed text.
        int ix = bx + 7;
        int iy = by + 6;
        int color = playing ? GOLD : TEXT;
        if (playing) {
            gfx.rect(ix, iy, ix + 7, iy + 7, color);
        } else {
            for (int i = 0; i < 7; i++) {
                int end = i < 4 ? ix + 2 + i : ix + 8 - i;
                gfx.rect(ix, iy + i, end, iy + i + 1, color);
            }
        }
        gfx.text(label, ix + 11, iy, color);

        playBox = new int[] { bx, by, buttonW, buttonH };

        // The file actually being auditioned, so the player is never guessing
        // which of several variants is sounding.
        String file = ogg.get(soundIndex % ogg.size());
        String caption = fit(file.substring(file.lastIndexOf('/') + 1), w - 8);
        gfx.text(caption, x + (w - gfx.textWidth(caption)) / 2, by + buttonH + 6, INACTIVE);
    }

    /** The sound files among a pack's files. */
    private static List<String> oggs(List<String> files) {
        List<String> ogg = new ArrayList<String>();
        for (String file : files) {
            if (file.endsWith(".ogg")) ogg.add(file);
        }
        return ogg;
    }

    private void togglePlay() {
        if (SoundPreview.isPlaying()) {
            SoundPreview.stop();
            return;
        }
        playSound(true);
    }

    /**
     * Auditions the chosen pack's files. `advance` steps through the variant
     * list on an explicit click; the automatic call after a pack choice plays
     * the current one again.
     */
    private void playSound(boolean advance) {
        String key = selectedKey();
        if (key == null) return;
        MixObject object = scan.objects.get(key);
        PackSource pack = scan.pack(shownPack(object));
        // The files of the pack shown now, which a choice has just changed.
        List<String> playFiles = oggs(shownFiles(object, pack));
        if (playFiles.isEmpty()) return;
        if (advance && soundPlayedOnce) soundIndex++;
        soundPlayedOnce = true;
        String file = playFiles.get(soundIndex % playFiles.size());
        SoundPreview.play(gfx.soundHandler(),
                pack == null ? null : pack.read(file));
    }

    /**
     * Assembles the worn preview from whichever model layers the pack ships,
     * falling back to vanilla layers for the ones it lacks.
     */
    private boolean renderArmor(MixObject object, PackSource pack, int x, int y, int w, int h) {
        String material = object.name.substring("armor/".length());
        Object[] layers = new Object[4];
        boolean any = false;
        String[] suffixes = {
                "_layer_1.png", "_layer_2.png", "_layer_1_overlay.png", "_layer_2_overlay.png",
        };
        for (int i = 0; i < suffixes.length; i++) {
            String path = "textures/models/armor/" + material + suffixes[i];
            Image image = image(pack, path);
            if (image.handle == null && !pack.isVanilla()) {
                image = image(scan.vanilla, path);
            }
            layers[i] = image.handle;
            any |= image.handle != null;
        }
        if (!any) return false;

        int size = Math.min((h - 4) * 4 / 5, w / 2);
        float yaw = (System.currentTimeMillis() / 25) % 360;
        // Leather is tinted; every other material draws untinted.
        int tint = material.equals("leather") ? 0xA06540 : 0xFFFFFFFF;
        gfx.drawArmor(layers[0], layers[1], layers[2], layers[3], tint, x + w / 2, y + h / 2, size, yaw);
        return true;
    }

    private void centeredLines(List<String> lines, int x, int y, int w, int h) {
        int top = y + h / 2 - lines.size() * 5;
        for (int i = 0; i < lines.size(); i++) {
            String line = fit(lines.get(i), w - 8);
            gfx.text(line, x + (w - gfx.textWidth(line)) / 2, top + i * 11,
                    i == 0 ? TEXT_DIM : INACTIVE);
        }
    }

    /** Draws the pack's own pack.png, or a plain placeholder square. */
    private void drawPackIcon(String packId, int x, int y, int size) {
        PackSource pack = scan.pack(packId);
        Image image = pack == null ? null : icon(pack);
        if (image != null && image.handle != null) {
            gfx.image(image.handle, x, y, size, size, 0, 0,
                    image.width, image.height, image.width, image.height);
        } else {
            gfx.rect(x, y, x + size, y + size, 0xFF3A3A3A);
        }
    }

    private Image icon(PackSource pack) {
        String key = "icon|" + pack.id;
        Image image = images.get(key);
        if (image == null) {
            image = load(pack.readRoot("pack.png"));
            images.put(key, image);
        }
        return image;
    }

    private Image image(PackSource pack, String file) {
        String key = pack.id + "|" + file;
        Image image = images.get(key);
        if (image == null) {
            image = load(pack.read(file));
            images.put(key, image);
        }
        return image;
    }

    private Image load(byte[] data) {
        if (data != null) {
            try {
                BufferedImage buffered = ImageIO.read(new ByteArrayInputStream(data));
                if (buffered != null) {
                    return new Image(gfx.upload(buffered), buffered.getWidth(), buffered.getHeight());
                }
            } catch (Exception ignored) {
                // falls through to the empty image
            }
        }
        return new Image(null, 0, 0);
    }

    private String fit(String text, int maxWidth) {
        if (gfx.textWidth(text) <= maxWidth) return text;
        String ellipsis = "...";
        int budget = gfx.textWidth(ellipsis);
        String clipped = text;
        while (clipped.length() > 0 && gfx.textWidth(clipped) > maxWidth - budget) {
            clipped = clipped.substring(0, clipped.length() - 1);
        }
        return clipped.trim() + ellipsis;
    }

    private void setTooltip(List<String> lines, int x, int y) {
        tooltip = lines;
        tooltipX = x;
        tooltipY = y;
    }

    public void close() {
        SoundPreview.stop();
        for (Image image : images.values()) {
            if (image.handle != null) gfx.release(image.handle);
        }
        images.clear();
    }

    // --- input -----------------------------------------------------------

    /** Left clicks only: buttons, play box, tabs, chips, list, then the right pane. */
    public void mouseClicked(int mouseX, int mouseY, int button) {
        if (button != 0 || scan == null) return;

        for (Button b : buttons) {
            if (!b.enabled || !b.contains(mouseX, mouseY)) continue;
            if (b == resetOne && selectedKey() == null) continue;
            gfx.click();
            b.action.run();
            return;
        }

        if (playBox != null && mouseX >= playBox[0] && mouseX < playBox[0] + playBox[2]
                && mouseY >= playBox[1] && mouseY < playBox[1] + playBox[3]) {
            togglePlay();
            return;
        }

        // Tabs.
        for (int i = 0; i < tabs.size(); i++) {
            if (overTab(i, mouseX, mouseY)) {
                if (i != tabIndex) {
                    tabIndex = i;
                    gfx.click();
                    rebuildRows();
                }
                return;
            }
        }

        // Filter chips.
        int chipsY = top + 19;
        for (int[] chip : chips()) {
            if (mouseX >= chip[1] && mouseX < chip[1] + chip[2]
                    && mouseY >= chipsY && mouseY < chipsY + 11) {
                tab().filter = chip[0];
                gfx.click();
                rebuildRows();
                return;
            }
        }

        // Object list.
        if (inList(mouseX, mouseY) && mouseX < listX + listW - 7) {
            int row = (mouseY - listY + tab().scroll) / ROW_HEIGHT;
            if (row >= 0 && row < rows.size() && rows.get(row).key != null) {
                tab().selected = rows.get(row).key;
                updateButtons();
            }
            return;
        }

        String key = selectedKey();
        if (key == null) return;
        MixObject object = scan.objects.get(key);
        int n = options(object).size();

        // The "split by context" toggle, then the inventory selector's arrows.
        layoutSplit(object);
        if (splitToggle[2] > 0
                && mouseX >= splitToggle[0] - 1 && mouseX < splitToggle[0] + splitToggle[2]
                && mouseY >= splitToggle[1] - 1 && mouseY < splitToggle[1] + 10) {
            gfx.click();
            toggleSplit(object);
            return;
        }
        int zone = arrowAt(inventorySelectorY, mouseX, mouseY);
        if (zone != 0) {
            cycleInventory(object, zone);
            return;
        }

        // Selector arrows.
        zone = arrowAt(mainSelectorY, mouseX, mouseY);
        if (zone != 0) {
            cycle(object, zone);
            return;
        }

        // Pack icon strip.
        int stripX = stripX(n);
        if (mouseY >= stripY - 1 && mouseY < stripY + ICON + 1 && mouseX >= stripX - 1) {
            int index = (mouseX - stripX + 2) / (ICON + 4);
            if (index >= 0 && index < n) choose(object, index);
        }
    }

    /** -1 or 1 when the point is on the left or right arrow of a selector row, else 0. */
    private int arrowAt(int rowY, int mouseX, int mouseY) {
        if (rowY < 0 || mouseY < rowY - 3 || mouseY >= rowY + 11) return 0;
        int centerX = rightX + rightW / 2;
        int arrowX = arrowOffset();
        if (Math.abs(mouseX - (centerX - arrowX)) <= 6) return -1;
        if (Math.abs(mouseX - (centerX + arrowX)) <= 6) return 1;
        return 0;
    }

    private void cycle(MixObject object, int step) {
        int n = options(object).size();
        int current = Math.max(0, chosenIndex(object));
        choose(object, ((current + step) % n + n) % n);
    }

    public void mouseScrolled(int mouseX, int mouseY, int amount) {
        if (amount == 0 || !inList(mouseX, mouseY)) return;
        Tab tab = tab();
        if (tab == null) return;
        tab.scroll -= Integer.signum(amount) * ROW_HEIGHT * 2;
        clampScroll();
    }

    public void keyTyped(char character, int key) {
        if (key == KEY_ESCAPE) {
            gfx.close();
            return;
        }
        if (scan == null) return;

        if (key == KEY_TAB) {
            tabIndex = (tabIndex + 1) % tabs.size();
            rebuildRows();
            return;
        }
        // Search box editing.
        if (key == KEY_BACK) {
            if (!search.isEmpty()) {
                search = search.substring(0, search.length() - 1);
                rebuildRows();
            }
            return;
        }
        // Up and down move through the list; left and right change the pack
        // of the selected object.
        if (key == KEY_UP || key == KEY_DOWN) {
            moveSelection(key == KEY_UP ? -1 : 1);
            return;
        }
        if (key == KEY_LEFT || key == KEY_RIGHT) {
            String selected = selectedKey();
            if (selected != null) {
                cycle(scan.objects.get(selected), key == KEY_LEFT ? -1 : 1);
            }
            return;
        }
        if (character >= ' ' && character != 127 && search.length() < 40) {
            search += character;
            rebuildRows();
        }
    }

    /** Moves the selection to the adjacent object row, scrolling just enough. */
    private void moveSelection(int step) {
        Tab tab = tab();
        // Object rows only; headers are skipped.
        List<String> keys = new ArrayList<String>();
        int current = -1;
        for (Row row : rows) {
            if (row.key == null) continue;
            if (row.key.equals(tab.selected)) current = keys.size();
            keys.add(row.key);
        }
        if (keys.isEmpty()) return;

        int next = Math.max(0, Math.min(keys.size() - 1, current + step));
        tab.selected = keys.get(next);

        // Scroll just enough to keep the selection on screen.
        for (int i = 0; i < rows.size(); i++) {
            if (!tab.selected.equals(rows.get(i).key)) continue;
            int rowY = i * ROW_HEIGHT;
            // When a header sits directly above the row, reveal it too.
            int reveal = (i > 0 && rows.get(i - 1).key == null) ? ROW_HEIGHT : 0;
            if (rowY - reveal < tab.scroll) {
                tab.scroll = rowY - reveal;
            } else if (rowY + ROW_HEIGHT > tab.scroll + listH) {
                tab.scroll = rowY + ROW_HEIGHT - listH;
            }
            break;
        }
        clampScroll();
        updateButtons();
    }

    private boolean inList(int mouseX, int mouseY) {
        return mouseX >= listX && mouseX < listX + listW
                && mouseY >= listY && mouseY < listY + listH;
    }

    private boolean overTab(int i, int mouseX, int mouseY) {
        return mouseX >= tabXs[i] && mouseX < tabXs[i] + tabWs[i]
                && mouseY >= 3 && mouseY < TAB_HEIGHT + 3;
    }

    /** Left edge of the centred pack strip, shared by rendering and hit-testing. */
    private int stripX(int n) {
        return rightX + rightW / 2 - (n * (ICON + 4) - 4) / 2;
    }

    /** Distance of the selector arrows from the pack name's center. */
    private int arrowOffset() {
        return Math.max(50, Math.min(110, rightW / 2 - 14));
    }

    /** Draws one selector row: pack icon and title between two arrows. */
    private void renderSelector(int y, String shownPack, String title, int color,
                                int mouseX, int mouseY) {
        int centerX = rightX + rightW / 2;
        int arrowX = arrowOffset();
        // Icon, then the title, clamped so a long pack name ends before the
        // arrows instead of printing through them.
        String text = fit(title, arrowX * 2 - (ICON + ICON_GAP + 14));
        int textW = gfx.textWidth(text);
        int blockW = ROW_ICON + ICON_GAP + textW;
        int blockX = centerX - blockW / 2;
        drawPackIcon(shownPack, blockX, y - 1, ROW_ICON);
        gfx.text(text, blockX + ROW_ICON + ICON_GAP, y, color);
        for (int side = -1; side <= 1; side += 2) {
            int ax = centerX + side * arrowX;
            boolean hover = Math.abs(mouseX - ax) <= 6
                    && mouseY >= y - 3 && mouseY < y + 11;
            drawArrow(ax, y + 4, side < 0, hover ? TEXT : TEXT_DIM);
        }
    }

    /** A filled triangle arrow with a dark one-pixel drop shadow under it. */
    private void drawArrow(int cx, int cy, boolean left, int color) {
        for (int layer = 0; layer < 2; layer++) {
            int shade = layer == 0 ? 1 : 0;
            int fill = layer == 0 ? 0xFF3F3F3F : color;
            for (int dy = -4; dy <= 4; dy++) {
                int spread = (Math.abs(dy) + 1) / 2;
                int x0 = left ? cx - 2 + spread : cx - 2;
                int x1 = left ? cx + 3 : cx + 3 - spread;
                gfx.rect(x0 + shade, cy + dy + shade, x1 + shade, cy + dy + 1 + shade, fill);
            }
        }
    }

    /**
     * Export (arrow up) and import (arrow down) icons over their header
     * buttons: a tray with a shaft and arrow head, built from flat rects.
     */
    private void renderTransferIcons(int mouseX, int mouseY) {
        for (int i = 0; i < 2; i++) {
            int x = width - MARGIN - 30 + i * ICON;
            int y = 4;
            boolean hover = mouseX >= x && mouseX < x + ICON - 2
                    && mouseY >= y && mouseY < y + ICON - 2;
            int color = hover ? TEXT : TEXT_DIM;

            gfx.rect(x + 3, y + 10, x + 11, y + 11, color);
            gfx.rect(x + 3, y + 7, x + 4, y + 10, color);
            gfx.rect(x + 10, y + 7, x + 11, y + 10, color);

            boolean up = i == 0;
            int tip = up ? y + 3 : y + 8;
            gfx.rect(x + 6, y + 3, x + 8, y + 9, color);
            gfx.rect(x + 5, up ? tip + 1 : tip - 1, x + 9, up ? tip + 2 : tip, color);
            gfx.rect(x + 4, up ? tip + 2 : tip - 2, x + 10, up ? tip + 3 : tip - 1, color);

            if (hover) {
                List<String> lines = new ArrayList<String>();
                lines.add(t(up ? "export" : "import"));
                setTooltip(lines, mouseX, mouseY);
            }
        }
    }

    // --- data ------------------------------------------------------------

    private final class Button {
        int x;
        final int y;
        final int w;
        final int h;
        final String label;
        final Runnable action;
        final boolean primary;
        boolean enabled = true;

        Button(int x, int y, int w, int h, String label, boolean primary, Runnable action) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            this.label = label;
            this.primary = primary;
            this.action = action;
        }

        boolean contains(int mouseX, int mouseY) {
            return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        }

        void render(int mouseX, int mouseY) {
            boolean hover = enabled && contains(mouseX, mouseY);
            // One-pixel frame around a dark fill.
            gfx.rect(x, y, x + w, y + h, hover ? 0xFFC0C0C0 : (enabled ? 0xFF707070 : 0xFF3A3A3A));
            gfx.rect(x + 1, y + 1, x + w - 1, y + h - 1, hover ? 0xFF4A4A4A : 0xFF2A2A2A);
            String text = fit(label, w - 6);
            int color = !enabled ? INACTIVE : (primary ? GOLD : (hover ? TEXT : 0xFFE0E0E0));
            gfx.text(text, x + (w - gfx.textWidth(text)) / 2, y + (h - 8) / 2, color);
        }
    }

    private static final class Image {
        final Object handle;
        final int width;
        final int height;

        Image(Object handle, int width, int height) {
            this.handle = handle;
            this.width = width;
            this.height = height;
        }
    }

    private static final class Row {
        final String key;
        final String header;

        Row(String key, String header) {
            this.key = key;
            this.header = header;
        }
    }

    private static final class Tab {
        final Category category; // null for the "everything" tab
        final String title;
        final List<String> keys;
        String selected;
        int scroll;

        /** One of FILTER_* - each tab keeps its own. */
        int filter = FILTER_ALL;

        Tab(Category category, String title, List<String> keys) {
            this.category = category;
            this.title = title;
            this.keys = keys;
        }
    }
}
