/*
 * Drives a screen for mixing animation packs: a searchable, scrollable list with one row per slot
 * from ActionResolver.orderedSlotIds(), each with a button that cycles that slot's options, beside
 * a panel that saves, loads and deletes named profiles through MixProfileManager. Option clicks
 * only stage choices in local maps. stagedMainSelection and stagedTypeSelection read those maps,
 * then the preview maps, then ActionResolver's current values, and only the save action writes the
 * staged maps into PunchyConfig. Init computes all geometry into fields that rendering, mouse and
 * scroll handling reuse, and rebuildRows recreates the row widgets whenever a selection or the
 * filter changes. A delete confirmation is a custom overlay that takes all input while open, and
 * closing with pending edits goes through a yes/no dialog.
 */
package ru.seltaro.crystallvisual.punchy.client.tuning;

import strings.StringDecoder;

import java.awt.Desktop;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_156;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_364;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

import ru.seltaro.crystallvisual.punchy.client.animation.ActionResolver;
import ru.seltaro.crystallvisual.punchy.client.transform3.display.ItemDisplayCategory;
import ru.seltaro.crystallvisual.punchy.config.PunchyConfig;
import ru.seltaro.crystallvisual.punchy.config.PunchyTuningConfig;

/**
 * Keeps layout and session state in fields because init runs again on the same instance and
 * rebuilds every widget, while staged selections have to outlive those rebuilds.
 */
public final class MixThePacksScreen extends class_437 {
    private static final int ROW_H = 20;
    private static final int ROW_GAP = 4;
    /**
     * Rows are ROW_H tall with ROW_GAP below each, so they sit 24 pixels apart and a list of n
     * rows is n * 24 - 4 pixels high.
     */
    private static final int ROW_STRIDE = ROW_H + ROW_GAP;
    private static final int SCROLLBAR_W = 4;
    private static final int SCROLLBAR_PAD = 6;
    /**
     * Width kept clear at the right of the list for the scrollbar (4 + 6 = 10 pixels); init
     * subtracts it from the name column.
     */
    private static final int LIST_RIGHT_PAD = SCROLLBAR_W + SCROLLBAR_PAD;
    private static final int CHILD_INDENT = 10;
    /**
     * Upper bound on profile rows shown at once; initProfilesPanel clamps the real count into 2..6
     * by the height available.
     */
    private static final int PROFILES_VISIBLE_ROWS = 6;
    private static final int PROFILE_ROW_H = 14;
    /**
     * Horizontal gap between the list column and the profile panel in the side-by-side layout.
     */
    private static final int PANEL_GAP = 12;

    /**
     * Screen shown again when this one closes without pending edits or after they are discarded.
     */
    private final class_437 parent;

    private final Set<String> expandedSlots = new HashSet<>();
    /**
     * rows and rowBaseY are parallel lists, where index i holds a row and its unscrolled Y;
     * rowWidgets holds both buttons of every row so rebuildRows can remove them.
     */
    private final List<RowEntry> rows = new ArrayList<>();
    private final List<Integer> rowBaseY = new ArrayList<>();
    private final List<class_339> rowWidgets = new ArrayList<>();
    private final List<class_4185> profileRowButtons = new ArrayList<>();
    /**
     * Profile names as last returned by MixProfileManager.listProfiles(); selectedProfile indexes
     * into this list.
     */
    private List<String> profiles = List.of();
    private class_4185 done;
    private class_4185 resetOrderButton;
    private class_342 filterBox;
    private class_342 profileNameBox;
    private class_4185 saveProfileButton;
    private class_4185 loadProfileButton;
    private class_4185 deleteProfileButton;
    private class_4185 openProfilesButton;
    /**
     * Index into profiles, or -1 for none; selectedProfileName() treats any out-of-range value as
     * no selection.
     */
    private int selectedProfile = -1;
    /**
     * Index of the profile shown in the top profile row, kept within 0..max(0, profiles.size() -
     * profilesVisibleRows).
     */
    private int profileListScroll = 0;
    /**
     * Feedback line drawn above the open-folder button; every profile action overwrites it.
     */
    private String status = StringDecoder.decode(3);

    /**
     * Vertical pixel offset of the pack list, kept within 0..maxScroll by recalcScroll and the
     * input handlers.
     */
    private int scrollOffset = 0;
    private int maxScroll = 0;

    /**
     * Pack list viewport. Init moves listTop down past the filter box, so it marks where rows
     * start, not the top of the filter.
     */
    private int listLeft, listRight, listTop, listBottom;
    private int containerLeft, containerTop, containerRight, containerBottom;
    /**
     * Widths of the option-button column and the name-button column; child rows reuse both.
     */
    private int mainSelectorW;
    private int mainNameW;
    private int profilePanelX;
    private int profilePanelW;
    private int titleTextX;
    private int titleTextY;
    private int profilePanelTop;
    private int profileTitleY;
    private int profileTitleX;
    private int profileListX;
    private int profileListY;
    private int profileListW;
    private int profileListH;
    /**
     * Number of profile row buttons created by the current init, between 2 and
     * PROFILES_VISIBLE_ROWS.
     */
    private int profilesVisibleRows = PROFILES_VISIBLE_ROWS;
    /**
     * Pixel scroll of the whole profile panel and its limit; recalcProfilePanelScroll sets both to
     * zero during init.
     */
    private int profilePanelScroll = 0;
    private int profilePanelMaxScroll = 0;
    /**
     * Y of the bottom button row shared by the reset and done buttons.
     */
    private int footerY = 0;
    /**
     * True when the profile panel is stacked under the list instead of beside it.
     */
    private boolean compactLayout = false;
    /**
     * Filter text kept across re-initialisation, so the new filter box is refilled and the list
     * stays filtered.
     */
    private String searchText = StringDecoder.decode(3);
    /**
     * Set when a row option is clicked; decides whether closing asks for confirmation and whether
     * init keeps the staged maps.
     */
    private boolean hasUnsavedProfileChanges = false;
    /**
     * Config snapshot taken when a session starts and again after a save, load or reset.
     */
    private PunchyConfig.Data mixSessionBaseline = null;
    /**
     * Tells the first init apart from later ones, for example when the close dialog hands control
     * back to this same instance.
     */
    private boolean initializedOnce = false;
    /**
     * Uncommitted choices: main options keyed by slot id, type options keyed by "slot|type" with
     * the type trimmed and lower-cased. Both are seeded from the live config.
     */
    private final Map<String, String> stagedPackSelections = new LinkedHashMap<>();
    private final Map<String, String> stagedPackTypeSelections = new LinkedHashMap<>();
    /**
     * Preview choices, read after the staged maps and before ActionResolver's current values.
     */
    private final Map<String, String> previewPackSelections = new LinkedHashMap<>();
    private final Map<String, String> previewPackTypeSelections = new LinkedHashMap<>();
    /**
     * While true the delete modal swallows mouse, scroll and key input;
     * profileDeleteConfirmProfile holds the name that would be deleted.
     */
    private boolean profileDeleteConfirmOpen = false;
    private String profileDeleteConfirmProfile = null;
    /**
     * Modal and button rectangles from recalcDeleteConfirmLayout, shared by drawing and hit
     * testing so the two agree.
     */
    private int confirmModalLeft;
    private int confirmModalTop;
    private int confirmModalRight;
    private int confirmModalBottom;
    private int confirmDeleteLeft;
    private int confirmDeleteTop;
    private int confirmDeleteRight;
    private int confirmDeleteBottom;
    private int confirmCancelLeft;
    private int confirmCancelTop;
    private int confirmCancelRight;
    private int confirmCancelBottom;

    /**
     * Only stores the parent; widgets and staged state are built in init, which runs once the
     * screen is shown.
     */
    public MixThePacksScreen(class_437 parent) {
        super(class_2561.method_43471(StringDecoder.decode(3086)));
        this.parent = parent;
    }

    /**
     * Builds the whole screen: session state, layout geometry, filter box, footer buttons, profile
     * panel and rows, in an order where each step uses fields set by the steps before it.
     */
    @Override
    protected void method_25426() {
        // Init runs again on resize and on return from dialogs, so every widget from the previous
        // run is removed and the row bookkeeping that pointed at them is cleared.
        this.method_37067();
        this.rows.clear();
        this.rowBaseY.clear();
        this.rowWidgets.clear();
        this.profileRowButtons.clear();
        this.scrollOffset = 0;

        // A re-init keeps the staged maps only when edits are pending; otherwise a new baseline
        // and a staged copy of the live config are taken. The first init always takes the fresh
        // path because initializedOnce is still false.
        boolean keepUnsavedSession = this.initializedOnce && this.hasUnsavedProfileChanges;
        if (!keepUnsavedSession) {
            this.mixSessionBaseline = PunchyConfig.snapshot();
            this.hasUnsavedProfileChanges = false;
            this.initializeStagedSelectionsFromCurrent();
        }
        this.initializedOnce = true;

        int sidePadding = 24;
        int groupPadding = 14;
        // Panel size is up to 760x266 and at least 420x300 here; the container step below clamps
        // it to the screen minus 8. Example at 854x480: panelW = min(760, 806) = 760, panelH =
        // min(266, 456) = 266, giving a container at left 47, top 107, right 807, bottom 373.
        int panelWMax = Math.max(420, this.field_22789 - sidePadding * 2);
        int panelHMax = Math.max(300, this.field_22790 - 24);
        int panelW = Math.min(760, panelWMax);
        int panelH = Math.min(266, panelHMax);

        int containerWMax = Math.max(1, this.field_22789 - 8);
        int containerHMax = Math.max(1, this.field_22790 - 8);
        int containerW = Math.min(panelW, containerWMax);
        int containerH = Math.min(panelH, containerHMax);
        this.containerLeft = (this.field_22789 - containerW) / 2;
        this.containerTop = (this.field_22790 - containerH) / 2;
        this.containerRight = this.containerLeft + containerW;
        this.containerBottom = this.containerTop + containerH;

        // The footer row sits 14 + 20 pixels above the container bottom; in the example footerY =
        // 373 - 34 = 339.
        this.footerY = this.containerBottom - groupPadding - 20;
        // The profile panel takes a third of the container width, clamped to 220..300; in the
        // example 760 / 3 = 253.
        this.profilePanelW = class_3532.method_15340(containerW / 3, 220, 300);
        int columnsY = this.containerTop + 12;
        int columnsBottom = this.footerY - 8;
        int compactMinColumnsH = 210;
        // Stacks when the list column would be narrower than 300 or the columns shorter than 210.
        // Column height is containerH - 54, and containerH is capped at 266, so only screens under
        // 272 pixels tall stack by height. The example gives 760 - 253 - 12 = 495 and 212, so it
        // stays side by side.
        boolean stackedByWidth = (containerW - this.profilePanelW - PANEL_GAP) < 300;
        boolean stackedByHeight = (columnsBottom - columnsY) < compactMinColumnsH;
        this.compactLayout = stackedByWidth || stackedByHeight;

        this.listLeft = this.containerLeft + groupPadding;
        if (this.compactLayout) {
            this.profilePanelX = this.containerLeft + groupPadding;
            this.profilePanelW = containerW - groupPadding * 2;
            this.listRight = this.containerRight - groupPadding;
            this.listTop = columnsY;
            // In compact mode the profile panel goes toward the bottom but at least 120 pixels
            // below the column top, and the list fills the space above it minus an 8-pixel gap.
            this.profilePanelTop = Math.max(columnsY + 120, columnsBottom - compactMinColumnsH);
            this.listBottom = this.profilePanelTop - 8;
            // Gives the list at least 80 pixels, and the panel moves down to stay 8 pixels below
            // it.
            if (this.listBottom < this.listTop + 80) {
                this.listBottom = this.listTop + 80;
                this.profilePanelTop = this.listBottom + 8;
            }
        } else {
            // Side by side, the panel is right-aligned inside the padding and the list ends
            // PANEL_GAP to its left. Example: profilePanelX = 807 - 14 - 253 = 540, listRight =
            // 528, listLeft = 61.
            this.profilePanelX = this.containerRight - groupPadding - this.profilePanelW;
            this.profilePanelTop = columnsY;
            this.listRight = this.profilePanelX - PANEL_GAP;
            this.listTop = columnsY;
            this.listBottom = columnsBottom;
        }

        int gapWidth = 6;
        // The selector column is a third of the list width clamped to 96..150, and the name column
        // takes the rest minus the 6-pixel gap and the scrollbar pad, at least 100. Example width
        // 467: selector 150, name 467 - 150 - 6 - 10 = 301.
        this.mainSelectorW = Math.max(92, Math.min(150, Math.max(96, (this.listRight - this.listLeft) / 3)));
        this.mainNameW = Math.max(100, this.listRight - this.listLeft - this.mainSelectorW - gapWidth - LIST_RIGHT_PAD);

        this.titleTextX = this.listLeft;
        this.titleTextY = this.listTop - 14;

        // The filter box spans both columns at the original listTop; each edit stores the text and
        // rebuilds the rows, so filtering is live.
        this.filterBox = this.method_37063(new class_342(this.field_22793, this.listLeft, this.listTop, this.mainNameW + gapWidth + this.mainSelectorW, ROW_H, class_2561.method_43471(StringDecoder.decode(3087))));
        this.filterBox.method_1880(80);
        this.filterBox.method_1852(this.searchText == null ? StringDecoder.decode(3) : this.searchText);
        this.filterBox.method_47404(class_2561.method_43471(StringDecoder.decode(3087)));
        this.filterBox.method_1863(text -> {
            this.searchText = text == null ? StringDecoder.decode(3) : text;
            this.rebuildRows();
        });
        // Rows start 20 + 4 + 2 = 26 pixels lower, so row positions, list bounds and scrollbar hit
        // tests all exclude the filter box.
        this.listTop += ROW_H + ROW_GAP + 2;

        // Reset and done are created at the origin and placed further down, once the profile panel
        // exists and the layout mode is known.
        this.resetOrderButton = this.method_37063(class_4185.method_46430(class_2561.method_43471(StringDecoder.decode(3088)), b -> this.applyResetToResourcePackOrderAndUnloadProfile())
            .method_46433(0, 0)
            .method_46437(220, ROW_H)
            .method_46431());
        this.done = this.method_37063(class_4185.method_46430(class_2561.method_43471(StringDecoder.decode(2492)), b -> this.method_25419())
            .method_46433(0, 0)
            .method_46437(this.profilePanelW, ROW_H)
            .method_46431());

        // The panel widgets need profilePanelX, profilePanelW, profilePanelTop and footerY from
        // the layout above.
        this.initProfilesPanel();

        if (this.compactLayout) {
            // In compact mode reset and done split the panel width around a 4-pixel gap, and done
            // gets the odd pixel: a width of 255 gives 125 and 126.
            int halfButton = (this.profilePanelW - 4) / 2;
            this.resetOrderButton.method_46421(this.profilePanelX);
            this.resetOrderButton.method_46419(this.footerY);
            this.resetOrderButton.method_25358(halfButton);

            this.done.method_46421(this.profilePanelX + halfButton + 4);
            this.done.method_46419(this.footerY);
            this.done.method_25358(this.profilePanelW - halfButton - 4);
        } else {
            // Side by side, reset spans the list column and done spans the profile panel.
            this.resetOrderButton.method_46421(this.listLeft);
            this.resetOrderButton.method_46419(this.footerY);
            this.resetOrderButton.method_25358(this.listRight - this.listLeft);

            this.done.method_46421(this.profilePanelX);
            this.done.method_46419(this.footerY);
            this.done.method_25358(this.profilePanelW);
        }

        // Panel scroll is reset first, then the profile list, which also fills the name box, then
        // the rows, and last the modal rectangles for the current container.
        this.recalcProfilePanelScroll();
        this.refreshProfiles(true);
        this.rebuildRows();
        this.recalcDeleteConfirmLayout();
    }

    /**
     * Builds the panel downward from profilePanelTop: profile rows, the name box 6 pixels below
     * them, save and load 24 below the box, delete 46 below it, and the open-folder button just
     * above the footer. Side-by-side example with top 119 and footerY 339: bottom 315, area 188,
     * rows = clamp((188 - 66) / 14 = 8, 2, 6) = 6, list height 84, name box at 209, save and load
     * at 233, delete at 255.
     */
    private void initProfilesPanel() {
        this.profileTitleX = this.profilePanelX;
        this.profileTitleY = this.profilePanelTop;
        this.profileListX = this.profilePanelX;
        this.profileListY = this.profilePanelTop;
        this.profileListW = this.profilePanelW;
        int profilePanelBottom = this.footerY - ROW_H - 4;
        int profilesAreaHeight = profilePanelBottom - 8 - this.profilePanelTop;
        // Height reserved under the profile list for the name box and action buttons before
        // profile rows are counted.
        int actionRowsHeight = 66;
        this.profilesVisibleRows = class_3532.method_15340((profilesAreaHeight - actionRowsHeight) / PROFILE_ROW_H, 2, PROFILES_VISIBLE_ROWS);
        this.profileListH = this.profilesVisibleRows * PROFILE_ROW_H;

        this.profileNameBox = this.method_37063(new class_342(this.field_22793, this.profilePanelX, this.profileListY + this.profileListH + 6, this.profilePanelW, 20, class_2561.method_43471(StringDecoder.decode(2486))));
        this.profileNameBox.method_1880(64);

        int halfButton = (this.profilePanelW - 4) / 2;
        // MixProfileManager.saveCurrentAs saves the live config, so the staged maps are written
        // into it first, keeping the live force-override value. If saving fails, the maps captured
        // just before are written back, so staged edits never stay live without a saved profile.
        this.saveProfileButton = this.method_37063(class_4185.method_46430(class_2561.method_43471(StringDecoder.decode(2487)), b -> {
            String name = this.profileNameBox.method_1882();
            // A blank name is swapped for a default name, which is also put in the box so the user
            // sees what was used.
            if (name == null || name.isBlank()) {
                name = StringDecoder.decode(3110);
                this.profileNameBox.method_1852(name);
            }
            PunchyConfig.Data liveBeforeSave = PunchyConfig.snapshot();
            PunchyConfig.replaceAnimationPackSelections(this.stagedPackSelections, this.stagedPackTypeSelections, liveBeforeSave.mixSpecificForceOverride);
            boolean saved = MixProfileManager.saveCurrentAs(name);
            if (!saved) {
                PunchyConfig.replaceAnimationPackSelections(liveBeforeSave.animationPackSelections, liveBeforeSave.animationPackTypeSelections, liveBeforeSave.mixSpecificForceOverride);
            } else {
                // After a successful save the resolver re-reads the selections that are now live.
                ActionResolver.reloadSelections();
            }
            this.status = saved ? class_2561.method_43469(StringDecoder.decode(3111), name).getString() : class_2561.method_43471(StringDecoder.decode(3112)).getString();
            // A successful save starts a clean session from the saved state; reseeding the staged
            // maps from the live config also empties the preview maps.
            if (saved) {
                this.hasUnsavedProfileChanges = false;
                this.mixSessionBaseline = PunchyConfig.snapshot();
                this.initializeStagedSelectionsFromCurrent();
            }
            // Selects the active profile again, then rebuilds the rows so their labels show the
            // new staged values.
            this.refreshProfiles(true);
            this.rebuildRows();
        }).method_46433(this.profilePanelX, this.profileNameBox.method_46427() + 24).method_46437(halfButton, 20).method_46431());
        // Load needs a selected profile. On success the live config holds the loaded profile, so
        // any pending staged edits are replaced by its values and the session is clean again.
        this.loadProfileButton = this.method_37063(class_4185.method_46430(class_2561.method_43471(StringDecoder.decode(2488)), b -> {
            String selected = this.selectedProfileName();
            boolean loaded = selected != null && MixProfileManager.loadProfile(selected);
            this.status = loaded
                ? class_2561.method_43469(StringDecoder.decode(3108), selected).getString()
                : class_2561.method_43471(StringDecoder.decode(3109)).getString();
            if (loaded) {
                this.hasUnsavedProfileChanges = false;
                this.mixSessionBaseline = PunchyConfig.snapshot();
                this.initializeStagedSelectionsFromCurrent();
            }
            // Passing false keeps the user's selection unless it has gone out of range.
            this.refreshProfiles(false);
            this.rebuildRows();
        }).method_46433(this.profilePanelX + halfButton + 4, this.profileNameBox.method_46427() + 24).method_46437(this.profilePanelW - halfButton - 4, 20).method_46431());
        // Delete opens the confirmation overlay rather than deleting right away.
        this.deleteProfileButton = this.method_37063(class_4185.method_46430(class_2561.method_43471(StringDecoder.decode(2489)), b -> this.openDeleteProfileConfirm())
            .method_46433(this.profilePanelX, this.profileNameBox.method_46427() + 46).method_46437(this.profilePanelW, 20).method_46431());
        this.openProfilesButton = this.method_37063(class_4185.method_46430(class_2561.method_43471(StringDecoder.decode(2490)), b -> {
            boolean opened = this.openProfilesFolder();
            this.status = opened ? class_2561.method_43471(StringDecoder.decode(3106)).getString() : class_2561.method_43471(StringDecoder.decode(3107)).getString();
        }).method_46433(this.profilePanelX, profilePanelBottom).method_46437(this.profilePanelW, 20).method_46431());

        // One fixed button per visible slot; the index is copied into a final local so each click
        // lambda keeps its own slot. Labels are filled in later by updateProfileRowButtons from
        // profileListScroll.
        for (int visibleRow = 0; visibleRow < this.profilesVisibleRows; visibleRow++) {
            final int rowIndex = visibleRow;
            class_4185 row = this.method_37063(class_4185.method_46430(class_2561.method_43473(), b -> this.selectProfileAtVisibleRow(rowIndex))
                .method_46433(this.profileListX, this.profileListY + visibleRow * PROFILE_ROW_H)
                .method_46437(this.profileListW, PROFILE_ROW_H - 1)
                .method_46431());
            this.profileRowButtons.add(row);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Paints backgrounds first, then lets the base class draw the widgets with blank labels, then
     * draws every button again in the custom style with its real label, then icons, the scrollbar
     * and the delete overlay last.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Fills go back to front: dimmed screen, container with a 1-pixel border, list and panel
        // boxes, the profile list backing and the child-group boxes, all before any widget.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, -1610612736);

        graphics.method_25294(this.containerLeft, this.containerTop, this.containerRight, this.containerBottom, -15657446);
        graphics.method_25294(this.containerLeft, this.containerTop, this.containerRight, this.containerTop + 1, -14011848);
        graphics.method_25294(this.containerLeft, this.containerBottom - 1, this.containerRight, this.containerBottom, -14011848);
        graphics.method_25294(this.containerLeft, this.containerTop, this.containerLeft + 1, this.containerBottom, -14011848);
        graphics.method_25294(this.containerRight - 1, this.containerTop, this.containerRight, this.containerBottom, -14011848);

        int listBoxFill = 0x3323303A;
        int listBoxBorder = 0x553E4A55;
        // The list box runs from 6 pixels above the filter box to 6 below the reset button, so it
        // covers both even though listTop was moved past the filter.
        int mainBoxTop = (this.filterBox != null ? this.filterBox.method_46427() : this.listTop) - 6;
        int mainBoxLeft = this.listLeft - 4;
        int mainBoxRight = this.listRight + 4;
        int mainBoxBottom = this.resetOrderButton.method_46427() + this.resetOrderButton.method_25364() + 6;
        graphics.method_25294(mainBoxLeft, mainBoxTop, mainBoxRight, mainBoxBottom, listBoxFill);
        graphics.method_25294(mainBoxLeft, mainBoxTop, mainBoxRight, mainBoxTop + 1, listBoxBorder);
        graphics.method_25294(mainBoxLeft, mainBoxBottom - 1, mainBoxRight, mainBoxBottom, listBoxBorder);
        graphics.method_25294(mainBoxLeft, mainBoxTop, mainBoxLeft + 1, mainBoxBottom, listBoxBorder);
        graphics.method_25294(mainBoxRight - 1, mainBoxTop, mainBoxRight, mainBoxBottom, listBoxBorder);

        int panelBoxLeft = this.profilePanelX - 4;
        int panelBoxRight = this.profilePanelX + this.profilePanelW + 4;
        // The panel box shares the list box top and reaches 6 pixels below the done button.
        int panelBoxBottom = this.done.method_46427() + this.done.method_25364() + 6;
        graphics.method_25294(panelBoxLeft, mainBoxTop, panelBoxRight, panelBoxBottom, listBoxFill);
        graphics.method_25294(panelBoxLeft, mainBoxTop, panelBoxRight, mainBoxTop + 1, listBoxBorder);
        graphics.method_25294(panelBoxLeft, panelBoxBottom - 1, panelBoxRight, panelBoxBottom, listBoxBorder);
        graphics.method_25294(panelBoxLeft, mainBoxTop, panelBoxLeft + 1, panelBoxBottom, listBoxBorder);
        graphics.method_25294(panelBoxRight - 1, mainBoxTop, panelBoxRight, panelBoxBottom, listBoxBorder);

        graphics.method_25294(this.profileListX, this.profileListY, this.profileListX + this.profileListW, this.profileListY + this.profileListH, 0x550E1318);

        // Child-group boxes go under the widgets so the row buttons draw on top of them.
        this.drawExpandedTypeGroups(graphics);
        // Blank the labels of visible buttons so only the custom styled labels are drawn.
        List<class_4185> visibleButtons = new ArrayList<>();
        List<class_2561> visibleButtonLabels = new ArrayList<>();
        // Every visible button is blanked, whether active or not, and the labels are put back in
        // the same order right after the base render.
        for (class_364 listener : this.method_25396()) {
            if (listener instanceof class_4185 btn && btn.field_22764) {
                visibleButtons.add(btn);
                visibleButtonLabels.add(btn.method_25369());
                btn.method_25355(class_2561.method_43473());
            }
        }
        // The base render draws the widgets with empty labels; the styled pass below reads the
        // restored labels.
        super.method_25394(graphics, mouseX, mouseY, delta);
        for (int i = 0; i < visibleButtons.size(); i++) {
            visibleButtons.get(i).method_25355(visibleButtonLabels.get(i));
        }
        // The status line sits 12 pixels above the open-folder button, so it moves with that
        // button when the panel scrolls.
        graphics.method_25303(this.field_22793, this.status == null ? StringDecoder.decode(3) : this.status, this.profileTitleX, this.openProfilesButton.method_46427() - 12, 0xA8FFB0);
        // Styled buttons come after the base render so their fills cover the default button art;
        // the modal is drawn after everything else.
        this.drawStyledButtons(graphics, mouseX, mouseY);
        this.drawRowIcons(graphics);
        this.drawScrollbar(graphics);
        this.drawDeleteProfileConfirmOverlay(graphics, mouseX, mouseY);
    }

    /**
     * Repaints row buttons, profile rows and the fixed buttons in the custom style; only delete
     * uses the red palette, and non-button row widgets are skipped.
     */
    private void drawStyledButtons(class_332 graphics, int mouseX, int mouseY) {
        for (class_339 widget : this.rowWidgets) {
            if (!(widget instanceof class_4185 button)) {
                continue;
            }
            this.drawBlacklistButtonStyle(graphics, button, mouseX, mouseY, false);
        }
        for (class_4185 profileRow : this.profileRowButtons) {
            this.drawBlacklistButtonStyle(graphics, profileRow, mouseX, mouseY, false);
        }
        this.drawBlacklistButtonStyle(graphics, this.resetOrderButton, mouseX, mouseY, false);
        this.drawBlacklistButtonStyle(graphics, this.done, mouseX, mouseY, false);
        this.drawBlacklistButtonStyle(graphics, this.saveProfileButton, mouseX, mouseY, false);
        this.drawBlacklistButtonStyle(graphics, this.loadProfileButton, mouseX, mouseY, false);
        this.drawBlacklistButtonStyle(graphics, this.deleteProfileButton, mouseX, mouseY, true);
        this.drawBlacklistButtonStyle(graphics, this.openProfilesButton, mouseX, mouseY, false);
    }

    /**
     * Draws one button as a filled rectangle with a 1-pixel border and a centred label. Null or
     * hidden buttons are skipped, and inactive ones get the muted palette whatever destructive
     * says, which greys out child name buttons and empty profile rows.
     */
    private void drawBlacklistButtonStyle(class_332 graphics, class_4185 button, int mouseX, int mouseY, boolean destructive) {
        if (button == null || !button.field_22764) {
            return;
        }
        int left = button.method_46426();
        int top = button.method_46427();
        int right = left + button.method_25368();
        int bottom = top + button.method_25364();
        // Hover comes from the raw rectangle, inclusive on all edges, not from the widget's own
        // hover state.
        boolean hovered = isMouseInside(mouseX, mouseY, left, top, right, bottom);

        int fill;
        int border;
        int textColor;
        if (!button.field_22763) {
            fill = 0xFF1E252C;
            border = 0xFF3E4A55;
            textColor = 0xFF7E8D9B;
        } else if (destructive) {
            fill = hovered ? 0xFF8E2E2E : 0xFF6C2222;
            border = 0xFFD17D7D;
            textColor = 0xFFFFFFFF;
        } else {
            fill = hovered ? 0xFF3A4652 : 0xFF2F3A45;
            border = hovered ? 0xFF8DC6FF : 0xFF8EA1B2;
            textColor = 0xFFFFFFFF;
        }

        graphics.method_25294(left, top, right, bottom, fill);
        graphics.method_25294(left, top, right, top + 1, border);
        graphics.method_25294(left, bottom - 1, right, bottom, border);
        graphics.method_25294(left, top, left + 1, bottom, border);
        graphics.method_25294(right - 1, top, right, bottom, border);

        String label = button.method_25369() == null ? StringDecoder.decode(3) : button.method_25369().getString();
        // The label gets 12 pixels of padding, with at least 8 pixels of room so narrow buttons
        // still show something.
        String clipped = this.resolveScrollableButtonLabel(label, Math.max(8, button.method_25368() - 12), hovered);
        int textX = left + (button.method_25368() - this.field_22793.method_1727(clipped)) / 2;
        // Text is centred vertically assuming glyphs 8 pixels tall.
        int textY = top + (button.method_25364() - 8) / 2;
        graphics.method_25303(this.field_22793, clipped, textX, textY, textColor);
    }

    /**
     * Returns the label unchanged when it fits; otherwise a cut label when not hovered, or a
     * window moving through it when hovered.
     */
    private String resolveScrollableButtonLabel(String label, int maxWidth, boolean hovered) {
        if (label == null || label.isEmpty()) {
            return StringDecoder.decode(3);
        }
        if (this.field_22793.method_1727(label) <= maxWidth) {
            return label;
        }
        if (!hovered) {
            // The suffix is added only when there is room for it; otherwise the label is just cut
            // to the full width.
            if (maxWidth > this.field_22793.method_1727(StringDecoder.decode(484))) {
                return this.field_22793.method_27523(label, maxWidth - this.field_22793.method_1727(StringDecoder.decode(484))) + "...";
            }
            return this.field_22793.method_27523(label, maxWidth);
        }

        // Hovered labels that don't fit scroll as a marquee.
        String cycle = label + "   ";
        int cycleLen = cycle.length();
        if (cycleLen <= 1) {
            return this.field_22793.method_27523(label, maxWidth);
        }
        // The start index moves one character every 150 ms and wraps at cycleLen. Example: "Abc"
        // gives a 6-character cycle; at 1050 ms offset = 7 % 6 = 1, giving "bc   A".
        int offset = (int) ((System.currentTimeMillis() / 150L) % cycleLen);
        String scrolled = cycle.substring(offset) + cycle.substring(0, offset);
        String clipped = this.field_22793.method_27523(scrolled, maxWidth);
        // A window that starts in the padding can clip to blanks only; the plain cut label is
        // shown then.
        return clipped.isBlank() ? this.field_22793.method_27523(label, maxWidth) : clipped;
    }

    /**
     * Draws one box behind each run of consecutive child rows of the same slot, across both
     * columns. The box is clipped to the list viewport, so a group partly scrolled away is boxed
     * up to the edge and a fully hidden one draws nothing.
     */
    private void drawExpandedTypeGroups(class_332 graphics) {
        if (this.rows.isEmpty()) {
            return;
        }
        int boxLeft = this.listLeft;
        int boxRight = this.listLeft + this.mainNameW + 6 + this.mainSelectorW;

        for (int i = 0; i < this.rows.size(); i++) {
            RowEntry row = this.rows.get(i);
            if (!row.child()) {
                continue;
            }

            String mainId = row.slotId();
            int end = i;
            // Extends the run while the next row is a child of the same slot; a main row or a
            // different slot ends it.
            while (end + 1 < this.rows.size()) {
                RowEntry next = this.rows.get(end + 1);
                if (!next.child() || !mainId.equals(next.slotId())) {
                    break;
                }
                end++;
            }

            int rawTop = this.rowBaseY.get(i) - this.scrollOffset;
            // Bottom of the run's last row in screen coordinates.
            int rawBottom = (this.rowBaseY.get(end) - this.scrollOffset) + ROW_H;
            int padX = 0;
            int padTop = 3;
            int padBottom = 3;

            int drawLeft = boxLeft - padX;
            int drawRight = boxRight + padX;
            int drawTop = Math.max(this.listTop, rawTop - padTop);
            int drawBottom = Math.min(this.listBottom, rawBottom + padBottom);
            if (drawBottom > drawTop) {
                int fill = 0x33131B22;
                int border = 0xAA3A4A56;
                graphics.method_25294(drawLeft, drawTop, drawRight, drawBottom, fill);
                graphics.method_25294(drawLeft, drawTop, drawRight, drawTop + 1, border);
                graphics.method_25294(drawLeft, drawBottom - 1, drawRight, drawBottom, border);
                graphics.method_25294(drawLeft, drawTop, drawLeft + 1, drawBottom, border);
                graphics.method_25294(drawRight - 1, drawTop, drawRight, drawBottom, border);
            }

            // Skips the rows the run already covered; the loop's i++ then moves past it.
            i = end;
        }
    }

    /**
     * While the delete modal is open every click is consumed: Delete and Cancel act, a click
     * outside the modal cancels, and a click on the modal body does nothing. Otherwise a left
     * click on the scrollbar strip jumps the list, and other clicks go to the widgets.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (this.profileDeleteConfirmOpen) {
            // Rectangles are recomputed before hit testing so they match the current container
            // size.
            this.recalcDeleteConfirmLayout();
            if (button == 0 || button == 0) {
                if (isMouseInside(mouseX, mouseY, this.confirmDeleteLeft, this.confirmDeleteTop, this.confirmDeleteRight, this.confirmDeleteBottom)) {
                    this.confirmDeleteProfile();
                    return true;
                }
                if (isMouseInside(mouseX, mouseY, this.confirmCancelLeft, this.confirmCancelTop, this.confirmCancelRight, this.confirmCancelBottom)) {
                    this.cancelDeleteProfileConfirm();
                    return true;
                }
                if (!isMouseInside(mouseX, mouseY, this.confirmModalLeft, this.confirmModalTop, this.confirmModalRight, this.confirmModalBottom)) {
                    this.cancelDeleteProfileConfirm();
                    return true;
                }
            }
            return true;
        }
        // The scrollbar strip lies inside the list rectangle, so a click on the strip passes both
        // tests.
        if (button == 0 && this.isMouseOverList(mouseX, mouseY) && this.isMouseOverScrollBar(mouseX, mouseY)) {
            this.updateScrollFromMouse(mouseY);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    /**
     * Scrolling goes to the first matching area: the profile list moves one profile per event, the
     * profile panel 16 pixels per unit and the pack list 24 pixels per unit. The modal swallows
     * all scrolling, and input with no vertical part goes to the base class.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (this.profileDeleteConfirmOpen) {
            return true;
        }
        if (vertical == 0.0) {
            return super.method_25401(mouseX, mouseY, horizontal, vertical);
        }
        if (this.isMouseOverProfileList(mouseX, mouseY)) {
            // Example: 9 profiles and 6 rows allow starts 0..3; scrolling up (positive) moves the
            // start back by one.
            int maxStart = Math.max(0, this.profiles.size() - this.profilesVisibleRows);
            this.profileListScroll = class_3532.method_15340(this.profileListScroll - (int) Math.signum(vertical), 0, maxStart);
            this.updateProfileRowButtons();
            return true;
        }
        if (this.isMouseOverProfilePanel(mouseX, mouseY) && this.profilePanelMaxScroll > 0) {
            // The step is rounded, so vertical input under 1/32 rounds to zero and does nothing.
            int scrollStep = (int) Math.round(vertical * 16.0);
            this.setProfilePanelScroll(class_3532.method_15340(this.profilePanelScroll - scrollStep, 0, this.profilePanelMaxScroll));
            return true;
        }
        if (this.isMouseOverList(mouseX, mouseY) && this.maxScroll > 0) {
            // Positive input (wheel up) lowers the offset toward the top of the list; button
            // positions are refreshed right after.
            int magnitude = (int) Math.round(vertical * 24.0);
            this.scrollOffset = class_3532.method_15340(this.scrollOffset - magnitude, 0, this.maxScroll);
            this.updateRowVisibility();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    /**
     * With the modal open, Escape cancels, Enter or keypad Enter confirms, and every other key is
     * swallowed so the filter and name boxes get no input.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (this.profileDeleteConfirmOpen) {
            if (keyCode == 256) {
                this.cancelDeleteProfileConfirm();
                return true;
            }
            if (keyCode == 257 || keyCode == 335) {
                this.confirmDeleteProfile();
                return true;
            }
            return true;
        }
        // Key code 299 closes the screen through the same path as the done button.
        if (keyCode == 299) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * An open delete modal is dismissed instead of closing. Without pending edits the parent is
     * shown at once. With pending edits a yes/no dialog replaces this screen: yes throws the
     * staged edits away and leaves, no shows this same instance again, and its init keeps the
     * staged maps because hasUnsavedProfileChanges is still true.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 == null) {
            return;
        }
        if (this.profileDeleteConfirmOpen) {
            this.cancelDeleteProfileConfirm();
            return;
        }
        if (!this.hasUnsavedProfileChanges) {
            this.field_22787.method_1507(this.parent);
            return;
        }
        this.field_22787.method_1507(new class_410(
            confirmed -> {
                if (this.field_22787 == null) {
                    return;
                }
                if (!confirmed) {
                    this.field_22787.method_1507(this);
                    return;
                }
                // Discarding reloads the staged maps from the live config, which the pending edits
                // never reached.
                this.initializeStagedSelectionsFromCurrent();
                this.hasUnsavedProfileChanges = false;
                this.field_22787.method_1507(this.parent);
            },
            class_2561.method_43471(StringDecoder.decode(3089)),
            class_2561.method_43471(StringDecoder.decode(3090)),
            class_2561.method_43471(StringDecoder.decode(3091)),
            class_2561.method_43471(StringDecoder.decode(3092))
        ));
    }

    /**
     * Content height is n * 24 - 4 for n rows, with no trailing gap. Example: 10 rows give 236
     * pixels in a 186-pixel viewport, so maxScroll is 50; the offset is clamped so a shorter
     * filtered list cannot stay scrolled past its end.
     */
    private void recalcScroll() {
        int totalH = this.rows.isEmpty() ? 0 : (this.rows.size() * ROW_STRIDE - ROW_GAP);
        int viewportH = Math.max(0, this.listBottom - this.listTop);
        this.maxScroll = Math.max(0, totalH - viewportH);
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, this.maxScroll);
    }

    /**
     * Option labels are fixed when buttons are built, so every row is recreated after any option
     * click, filter edit, save, load or reset. The scroll offset carries over and is only clamped.
     */
    private void rebuildRows() {
        // rows and rowWidgets are filled and cleared together, so an empty rows list means there
        // are no row widgets to remove.
        if (!this.rows.isEmpty()) {
            for (class_339 widget : this.rowWidgets) {
                this.method_37066(widget);
            }
        }
        this.rows.clear();
        this.rowBaseY.clear();
        this.rowWidgets.clear();

        List<String> orderedPacks = ActionResolver.orderedSlotIds();
        List<String> packNames = orderedPacks == null ? new ArrayList<>() : new ArrayList<>(orderedPacks);
        String common = StringDecoder.decode(3093);
        // The slot with one fixed id is moved to the front when present; all others keep the
        // resolver's order.
        if (packNames.remove(common)) {
            packNames.add(0, common);
        }

        // Only main rows are added here, and filtering is decided per slot.
        for (String pack : packNames) {
            if (!this.matchesSearch(pack)) {
                continue;
            }
            this.addMainRow(pack);
        }

        this.recalcScroll();
        this.updateRowVisibility();
    }

    /**
     * Adds a name button and an option button one stride below the rows already added; the name
     * button's click does nothing. The option button moves to the next option and wraps: with
     * three options and option 2 selected it goes to 0. A staged id missing from the list shows as
     * option 0, so the first click goes to option 1.
     */
    private void addMainRow(String packName) {
        List<ActionResolver.PackOption> options = ActionResolver.mainOptions(packName);
        int selectedIndex = selectedIndex(options, stagedMainSelection(packName));
        int baseY = this.listTop + this.rows.size() * ROW_STRIDE;
        String packLabel = ActionResolver.slotDisplayName(packName);
        // Uses the raw slot id when the resolver has no display name for it.
        if (packLabel == null || packLabel.isBlank()) {
            packLabel = packName;
        }
        class_4185 nameButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(packLabel), b -> {
        }).method_46433(this.listLeft, baseY).method_46437(this.mainNameW, ROW_H).method_46431());
        class_4185 optionButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(optionLabel(options, selectedIndex)), b -> {
            // Reads the staged selection at click time rather than using the value from when the
            // button was built.
            int currentIndex = selectedIndex(options, this.stagedMainSelection(packName));
            int next = options.isEmpty() ? -1 : (currentIndex + 1) % options.size();
            if (next >= 0) {
                this.stageMainSelection(packName, options.get(next).id());
                // Marks the session as edited and rebuilds so the new label shows.
                this.hasUnsavedProfileChanges = true;
                this.rebuildRows();
            }
        }).method_46433(this.listLeft + this.mainNameW + 6, baseY).method_46437(this.mainSelectorW, ROW_H).method_46431());
        this.rows.add(new RowEntry(packName, null, false, nameButton, optionButton));
        this.rowBaseY.add(baseY);
        this.rowWidgets.add(nameButton);
        this.rowWidgets.add(optionButton);

    }

    /**
     * Case-insensitive substring match of the trimmed query against the slot id or its display
     * name; a null or blank filter matches every slot. Example: " Sw " becomes "sw" and matches
     * any id containing "sw".
     */
    private boolean matchesSearch(String packName) {
        if (this.searchText == null || this.searchText.isBlank()) {
            return true;
        }
        String query = this.searchText.toLowerCase().trim();
        String id = packName == null ? StringDecoder.decode(3) : packName.toLowerCase();
        String title = ActionResolver.slotDisplayName(packName);
        String label = title == null ? StringDecoder.decode(3) : title.toLowerCase();
        return id.contains(query) || label.contains(query);
    }

    /**
     * Draws a 16-pixel item icon 5 pixels into each visible main row's name button, centred
     * vertically; child rows and slots without an icon stack get none.
     */
    private void drawRowIcons(class_332 graphics) {
        for (RowEntry row : this.rows) {
            if (row == null || row.child() || !row.nameButton().field_22764) {
                continue;
            }
            class_1799 icon = this.resolveDisplayStack(row.slotId());
            if (icon == null || icon.method_7960()) {
                continue;
            }
            class_4185 button = row.nameButton();
            int iconX = button.method_46426() + 5;
            int iconY = button.method_46427() + Math.max(0, (button.method_25364() - 16) / 2);
            graphics.method_51427(icon, iconX, iconY);
        }
    }

    /**
     * Maps a slot id to an icon by prefix: one prefix carries an item identifier looked up in the
     * item registry, another names an ItemDisplayCategory passed to representativeStack.
     * Identifiers that fail to parse, unknown items, unknown category names and any other ids give
     * the empty stack.
     */
    private class_1799 resolveDisplayStack(String slotId) {
        if (slotId == null || slotId.isBlank()) {
            return class_1799.field_8037;
        }
        if (slotId.startsWith(StringDecoder.decode(3094))) {
            class_2960 id = class_2960.method_12829(slotId.substring(StringDecoder.decode(3094).length()));
            if (id != null) {
                // Registry lookups fall back to one fixed item, and getting that item back means
                // no icon.
                class_1792 item = class_7923.field_41178.method_17966(id).orElse(class_1802.field_8162);
                if (item != class_1802.field_8162) {
                    return new class_1799(item);
                }
            }
        }
        if (slotId.startsWith(StringDecoder.decode(3095))) {
            String kindName = slotId.substring(StringDecoder.decode(3095).length()).trim();
            try {
                // Category names are matched upper-cased in the root locale; valueOf throws for
                // unknown names, and the catch lets the method fall through to the empty stack.
                ItemDisplayCategory kind = ItemDisplayCategory.valueOf(kindName.toUpperCase(Locale.ROOT));
                return representativeStack(kind);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return class_1799.field_8037;
    }

    /**
     * Fixed table from each listed category constant to an item: one case asks
     * resolveSpearDisplayItem, three share one item, and constants not listed get the default
     * item. A mapping to the registry fallback item returns the empty stack, so that category
     * shows no icon.
     */
    private class_1799 representativeStack(ItemDisplayCategory kind) {
        class_1792 item = switch (kind) {
            case a_4 -> class_1802.field_8162;
            case e_2 -> class_1802.field_8802;
            case b -> class_1802.field_8556;
            case c -> class_1802.field_8377;
            case f -> class_1802.field_8250;
            case d -> class_1802.field_8527;
            case H -> resolveSpearDisplayItem();
            case I -> class_1802.field_8547;
            case E -> class_1802.field_8176;
            case p -> class_1802.field_16539;
            case r -> class_1802.field_28354;
            case s -> class_1802.field_8705;
            case t -> class_1802.field_8045;
            case u -> class_1802.field_8533;
            case z -> class_1802.field_8102;
            case A -> class_1802.field_8107;
            case B -> class_1802.field_8399;
            case g -> class_1802.field_8255;
            case J -> class_1802.field_8378;
            case C -> class_1802.field_27070;
            case D -> class_1802.field_8884;
            case G -> class_1802.field_49814;
            case o -> class_1802.field_8810;
            case n -> class_1802.field_8106;
            case v -> class_1802.field_8667;
            case w -> class_1802.field_8376;
            case x -> class_1802.field_8482;
            case y -> class_1802.field_8789;
            case i, h, j -> class_1802.field_20391;
            case k -> class_1802.field_19058;
            case l -> class_1802.field_8270;
            case m -> class_1802.field_8465;
            case K -> class_1802.field_8725;
            default -> class_1802.field_8407;
        };
        return item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
    }

    /**
     * Tries two identifiers in order and returns the first one present in the item registry, else
     * a fixed built-in item, so an icon is found even when neither is registered.
     */
    private class_1792 resolveSpearDisplayItem() {
        class_2960 modern = class_2960.method_12829(StringDecoder.decode(3096));
        if (modern != null) {
            class_1792 modernItem = class_7923.field_41178.method_17966(modern).orElse(class_1802.field_8162);
            if (modernItem != class_1802.field_8162) {
                return modernItem;
            }
        }
        class_2960 legacy = class_2960.method_12829(StringDecoder.decode(3097));
        if (legacy != null) {
            class_1792 legacyItem = class_7923.field_41178.method_17966(legacy).orElse(class_1802.field_8162);
            if (legacyItem != class_1802.field_8162) {
                return legacyItem;
            }
        }
        return class_1802.field_8547;
    }

    /**
     * Adds one child row per display type of a slot, one stride apart like main rows. The indent
     * is mainNameW / 8 clamped to 4..10, name buttons lose twice the indent in width, and the
     * selector moves left by it. Example: mainNameW 301 gives indent 10, name width 281, selector
     * at listLeft + 297. Clicks cycle the type's options like main rows but stage a type
     * selection.
     */
    private void addTypeRows(String packName) {
        for (String type : ActionResolver.displayTypeIds(packName)) {
            List<ActionResolver.PackOption> options = buildTypeOptionsForDisplay(packName, type);
            int selectedIndex = selectedIndex(options, stagedTypeSelection(packName, type));
            int baseY = this.listTop + this.rows.size() * ROW_STRIDE;

            int childIndent = Math.min(10, Math.max(4, this.mainNameW / 8));
            int childLeft = this.listLeft + childIndent;
            int childNameW = Math.max(80, this.mainNameW - (childIndent * 2));
            int childSelectorX = this.listLeft + this.mainNameW + 6 - childIndent;

            class_4185 nameButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("  - " + prettyTypeLabel(type)), b -> {
            }).method_46433(childLeft, baseY).method_46437(childNameW, ROW_H).method_46431());
            // Child name buttons are inactive, and updateRowVisibility keeps them inactive when it
            // toggles visibility.
            nameButton.field_22763 = false;

            class_4185 optionButton = this.method_37063(class_4185.method_46430(class_2561.method_43470(optionLabel(options, selectedIndex)), b -> {
                int currentIndex = selectedIndex(options, this.stagedTypeSelection(packName, type));
                int next = options.isEmpty() ? -1 : (currentIndex + 1) % options.size();
                if (next >= 0) {
                    this.stageTypeSelection(packName, type, options.get(next).id());
                    this.hasUnsavedProfileChanges = true;
                    this.rebuildRows();
                }
            }).method_46433(childSelectorX, baseY).method_46437(this.mainSelectorW, ROW_H).method_46431());
            // Child rows carry the slot id and type with child set to true; drawExpandedTypeGroups
            // groups rows on these values.
            this.rows.add(new RowEntry(packName, type, true, nameButton, optionButton));
            this.rowBaseY.add(baseY);
            this.rowWidgets.add(nameButton);
            this.rowWidgets.add(optionButton);

        }
    }

    /**
     * Moves each row's buttons to base Y minus scrollOffset and shows a row when any part of it
     * overlaps the viewport, so half-hidden rows still draw and take clicks. Example with listTop
     * 145: a row at base 169 with offset 44 ends exactly at 145 (125 + 20) and is hidden; offset
     * 43 leaves one pixel and shows it.
     */
    private void updateRowVisibility() {
        for (int i = 0; i < this.rows.size(); i++) {
            RowEntry row = this.rows.get(i);
            int y = this.rowBaseY.get(i) - this.scrollOffset;
            row.nameButton().method_46419(y);
            row.selectorButton().method_46419(y);
            boolean visible = y + ROW_H > this.listTop && y < this.listBottom;
            row.nameButton().field_22764 = visible;
            // Main name buttons become active when visible even though their click does nothing;
            // child name buttons never become active.
            row.nameButton().field_22763 = visible && !row.child();
            row.selectorButton().field_22764 = visible;
            row.selectorButton().field_22763 = visible;
        }
    }

    /**
     * Draws the track in the list's rightmost 4 pixels and a knob whose height is the visible
     * share of the content, at least 10 pixels. Example: viewport 186 and content 236 give a knob
     * of round(186 * 186 / 236) = 147 with 39 pixels of travel; at offset 25 of 50 it sits
     * round(19.5) = 20 pixels down.
     */
    private void drawScrollbar(class_332 graphics) {
        // With maxScroll above zero the content is taller than the viewport, so the division by
        // totalH below never sees zero.
        if (this.maxScroll <= 0) {
            return;
        }
        int barWidth = SCROLLBAR_W;
        int barLeft = this.listRight - barWidth;
        int top = this.listTop;
        int bottom = this.listBottom;
        graphics.method_25294(barLeft, top, barLeft + barWidth, bottom, 0x55101920);
        int viewportH = Math.max(1, bottom - top);
        int totalH = this.rows.size() * ROW_STRIDE - ROW_GAP;
        int knobH = Math.max(10, Math.round(viewportH * ((float) (this.listBottom - this.listTop) / totalH)));
        int knobTravel = viewportH - knobH;
        int knobY = top + (this.maxScroll == 0 ? 0 : Math.round(knobTravel * ((float) this.scrollOffset / this.maxScroll)));
        graphics.method_25294(barLeft, knobY, barLeft + barWidth, Math.min(bottom, knobY + knobH), 0xFFD4DADF);
    }

    /**
     * Inclusive on all four edges, like isMouseInside.
     */
    private boolean isMouseOverList(double mouseX, double mouseY) {
        return mouseX >= this.listLeft && mouseX <= this.listRight && mouseY >= this.listTop && mouseY <= this.listBottom;
    }

    /**
     * The same 4-pixel strip that drawScrollbar uses for the track.
     */
    private boolean isMouseOverScrollBar(double mouseX, double mouseY) {
        int barLeft = this.listRight - SCROLLBAR_W;
        return mouseX >= barLeft && mouseX <= this.listRight && mouseY >= this.listTop && mouseY <= this.listBottom;
    }

    private boolean isMouseOverProfileList(double mouseX, double mouseY) {
        return mouseX >= this.profileListX && mouseX <= this.profileListX + this.profileListW
            && mouseY >= this.profileListY && mouseY <= this.profileListY + this.profileListH;
    }

    /**
     * The panel's hover area runs from 2 pixels above the title to 6 pixels above the done button.
     */
    private boolean isMouseOverProfilePanel(double mouseX, double mouseY) {
        int left = this.profilePanelX;
        int right = this.profilePanelX + this.profilePanelW;
        int top = this.profileTitleY - 2;
        int bottom = this.done.method_46427() - 6;
        return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
    }

    /**
     * Maps the click position linearly onto the offset, with the list top giving 0 and the bottom
     * giving maxScroll, so the list jumps rather than drags. Example: top 145, height 186, a click
     * at 238 gives ratio 0.5 and offset 25 of 50.
     */
    private void updateScrollFromMouse(double mouseY) {
        int barHeight = this.listBottom - this.listTop;
        if (barHeight <= 0) {
            return;
        }
        float ratio = (float) ((mouseY - this.listTop) / barHeight);
        this.scrollOffset = (int) (class_3532.method_15363(ratio, 0.0f, 1.0f) * this.maxScroll);
        this.updateRowVisibility();
    }

    /**
     * Puts the panel back at its unscrolled place; while the limit is zero the panel-scroll branch
     * of the scroll handler does not run.
     */
    private void recalcProfilePanelScroll() {
        this.profilePanelScroll = 0;
        this.profilePanelMaxScroll = 0;
    }

    /**
     * Picks the profile to delete: the selected entry or, with none selected, the typed name when
     * it exactly matches an existing profile after trimming, which also selects it and scrolls to
     * it. With neither, only the status message changes and the modal stays closed.
     */
    private void openDeleteProfileConfirm() {
        String selected = this.selectedProfileName();
        if ((selected == null || selected.isBlank()) && this.profileNameBox != null) {
            String typed = this.profileNameBox.method_1882();
            if (typed != null && !typed.trim().isBlank()) {
                String trimmed = typed.trim();
                if (this.profiles.contains(trimmed)) {
                    this.selectedProfile = this.profiles.indexOf(trimmed);
                    this.ensureSelectedVisibleInProfileList();
                    this.updateProfileRowButtons();
                    selected = trimmed;
                }
            }
        }
        if (selected == null || selected.isBlank()) {
            this.status = class_2561.method_43471(StringDecoder.decode(3098)).getString();
            return;
        }
        // The target is fixed here, and the modal blocks input until it closes, so what gets
        // deleted cannot change.
        this.profileDeleteConfirmProfile = selected;
        this.recalcDeleteConfirmLayout();
        this.profileDeleteConfirmOpen = true;
    }

    /**
     * Also clears the target, so a confirm without reopening the modal deletes nothing.
     */
    private void cancelDeleteProfileConfirm() {
        this.profileDeleteConfirmOpen = false;
        this.profileDeleteConfirmProfile = null;
    }

    /**
     * Closes the modal before deleting, so it goes away whether or not deletion works. A
     * successful delete also resets to resource pack order and unloads the active profile; a
     * failed one shows the same status text as having no profile chosen.
     */
    private void confirmDeleteProfile() {
        String target = this.profileDeleteConfirmProfile;
        this.cancelDeleteProfileConfirm();
        boolean deleted = target != null && !target.isBlank() && MixProfileManager.deleteProfile(target);
        if (deleted) {
            this.applyResetToResourcePackOrderAndUnloadProfile();
        }
        this.status = deleted
            ? class_2561.method_43469(StringDecoder.decode(3099), target).getString()
            : class_2561.method_43471(StringDecoder.decode(3098)).getString();
        this.refreshProfiles(true);
    }

    /**
     * Resets the resolver to resource pack order and unloads the active profile, then starts a
     * clean session from the resulting live config and refreshes the profile list and rows,
     * dropping any pending staged edits.
     */
    private void applyResetToResourcePackOrderAndUnloadProfile() {
        ActionResolver.resetToResourcePackOrder();
        MixProfileManager.unloadActiveProfileToDefault();

        this.stagedPackSelections.clear();
        this.stagedPackTypeSelections.clear();
        this.setPreviewToResourcePackOrder();
        this.hasUnsavedProfileChanges = false;
        this.mixSessionBaseline = PunchyConfig.snapshot();
        this.initializeStagedSelectionsFromCurrent();
        this.refreshProfiles(true);
        this.rebuildRows();
    }

    /**
     * Centres a 112-pixel-high modal in the container, its width the container minus 48 clamped to
     * 260..380, with Cancel on the left and Delete on the right, 30 pixels above its bottom.
     * Example: a 760-wide container gives a 380-wide modal and buttons (380 - 32 - 8) / 2 = 170
     * wide, with 16-pixel margins and an 8-pixel gap.
     */
    private void recalcDeleteConfirmLayout() {
        int modalW = Math.min(380, Math.max(260, this.containerRight - this.containerLeft - 48));
        int modalH = 112;
        this.confirmModalLeft = this.containerLeft + (this.containerRight - this.containerLeft - modalW) / 2;
        this.confirmModalTop = this.containerTop + (this.containerBottom - this.containerTop - modalH) / 2;
        this.confirmModalRight = this.confirmModalLeft + modalW;
        this.confirmModalBottom = this.confirmModalTop + modalH;

        int buttonH = 20;
        int buttonGap = 8;
        int buttonW = (modalW - 16 * 2 - buttonGap) / 2;
        this.confirmCancelLeft = this.confirmModalLeft + 16;
        this.confirmCancelTop = this.confirmModalBottom - 30;
        this.confirmCancelRight = this.confirmCancelLeft + buttonW;
        this.confirmCancelBottom = this.confirmCancelTop + buttonH;

        this.confirmDeleteLeft = this.confirmCancelRight + buttonGap;
        this.confirmDeleteTop = this.confirmCancelTop;
        this.confirmDeleteRight = this.confirmDeleteLeft + buttonW;
        this.confirmDeleteBottom = this.confirmDeleteTop + buttonH;
    }

    /**
     * Pushes the transform stack and moves 500 units toward the viewer so the modal covers
     * everything drawn earlier, then draws a dark full-screen veil, the bordered box, centred
     * title and body and both buttons. The final pop leaves later drawing unaffected.
     */
    private void drawDeleteProfileConfirmOverlay(class_332 graphics, int mouseX, int mouseY) {
        if (!this.profileDeleteConfirmOpen) {
            return;
        }
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(0.0f, 0.0f, 500.0f);
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0000000);

        graphics.method_25294(this.confirmModalLeft, this.confirmModalTop, this.confirmModalRight, this.confirmModalBottom, 0xFF11161A);
        int border = 0xFF4E5C69;
        graphics.method_25294(this.confirmModalLeft, this.confirmModalTop, this.confirmModalRight, this.confirmModalTop + 1, border);
        graphics.method_25294(this.confirmModalLeft, this.confirmModalBottom - 1, this.confirmModalRight, this.confirmModalBottom, border);
        graphics.method_25294(this.confirmModalLeft, this.confirmModalTop, this.confirmModalLeft + 1, this.confirmModalBottom, border);
        graphics.method_25294(this.confirmModalRight - 1, this.confirmModalTop, this.confirmModalRight, this.confirmModalBottom, border);

        class_2561 title = nonBlankTranslatable(StringDecoder.decode(2493), StringDecoder.decode(3100));
        // A missing target shows a fixed placeholder name.
        String profileName = this.profileDeleteConfirmProfile == null ? StringDecoder.decode(171) : this.profileDeleteConfirmProfile;
        // If the translation is missing the body falls back to an English sentence with the name
        // in it.
        class_2561 body = nonBlankTranslatable(StringDecoder.decode(2494), "Delete profile \"" + profileName + "\"?", profileName);
        String titleText = title.getString();
        String bodyText = body.getString();
        int titleX = this.confirmModalLeft + (this.confirmModalRight - this.confirmModalLeft - this.field_22793.method_1727(titleText)) / 2;
        int bodyX = this.confirmModalLeft + (this.confirmModalRight - this.confirmModalLeft - this.field_22793.method_1727(bodyText)) / 2;
        graphics.method_25303(this.field_22793, titleText, titleX, this.confirmModalTop + 12, 0xFFFFFFFF);
        graphics.method_25303(this.field_22793, bodyText, bodyX, this.confirmModalTop + 34, 0xFFC6D0D8);

        // Hover comes from the same rectangles that mouseClicked tests.
        boolean cancelHovered = isMouseInside(mouseX, mouseY, this.confirmCancelLeft, this.confirmCancelTop, this.confirmCancelRight, this.confirmCancelBottom);
        boolean deleteHovered = isMouseInside(mouseX, mouseY, this.confirmDeleteLeft, this.confirmDeleteTop, this.confirmDeleteRight, this.confirmDeleteBottom);

        this.drawModalButton(graphics, this.confirmCancelLeft, this.confirmCancelTop, this.confirmCancelRight, this.confirmCancelBottom, cancelHovered, false,
            nonBlankTranslatable(StringDecoder.decode(2496), StringDecoder.decode(3101)));
        this.drawModalButton(graphics, this.confirmDeleteLeft, this.confirmDeleteTop, this.confirmDeleteRight, this.confirmDeleteBottom, deleteHovered, true,
            nonBlankTranslatable(StringDecoder.decode(2495), StringDecoder.decode(3102)));
        graphics.method_51448().method_22909();
    }

    /**
     * Uses the same colours as the active states in drawBlacklistButtonStyle but takes a plain
     * rectangle, since the modal buttons are not widgets; labels are centred and not clipped.
     */
    private void drawModalButton(class_332 graphics, int left, int top, int right, int bottom, boolean hovered, boolean destructive, class_2561 text) {
        int fill = destructive ? (hovered ? 0xFF8E2E2E : 0xFF6C2222) : (hovered ? 0xFF3A4652 : 0xFF2F3A45);
        int border = destructive ? 0xFFD17D7D : 0xFF8EA1B2;
        graphics.method_25294(left, top, right, bottom, fill);
        graphics.method_25294(left, top, right, top + 1, border);
        graphics.method_25294(left, bottom - 1, right, bottom, border);
        graphics.method_25294(left, top, left + 1, bottom, border);
        graphics.method_25294(right - 1, top, right, bottom, border);
        String label = text.getString();
        int textX = left + (right - left - this.field_22793.method_1727(label)) / 2;
        int textY = top + (bottom - top - 8) / 2;
        graphics.method_25303(this.field_22793, label, textX, textY, 0xFFFFFFFF);
    }

    /**
     * Inclusive on every edge, so a point on the right or bottom border counts as inside.
     */
    private static boolean isMouseInside(double mouseX, double mouseY, int left, int top, int right, int bottom) {
        return mouseX >= left && mouseX <= right && mouseY >= top && mouseY <= bottom;
    }

    /**
     * Keeps the translation unless it is blank or equals its own key, which is what an
     * untranslated key shows; in those cases the literal fallback is used.
     */
    private static class_2561 nonBlankTranslatable(String key, String fallback, Object... args) {
        class_5250 translated = class_2561.method_43469(key, args);
        String value = translated.getString();
        if (value == null || value.isBlank() || value.equals(key)) {
            return class_2561.method_43470(fallback);
        }
        return translated;
    }

    /**
     * Applies a clamped pixel scroll by moving the panel's widgets and stored Y values by the
     * negative of the change. Because widgets move from where they already are, profilePanelScroll
     * must always equal the offset already applied. Example: going from 0 to 16 moves everything
     * up 16 pixels; the done button does not move.
     */
    private void setProfilePanelScroll(int nextScroll) {
        int clamped = class_3532.method_15340(nextScroll, 0, this.profilePanelMaxScroll);
        if (clamped == this.profilePanelScroll) {
            return;
        }
        int delta = clamped - this.profilePanelScroll;
        this.profilePanelScroll = clamped;
        int offsetY = -delta;

        this.profileTitleY += offsetY;
        this.profileListY += offsetY;
        this.profileNameBox.method_46419(this.profileNameBox.method_46427() + offsetY);
        this.saveProfileButton.method_46419(this.saveProfileButton.method_46427() + offsetY);
        this.loadProfileButton.method_46419(this.loadProfileButton.method_46427() + offsetY);
        this.deleteProfileButton.method_46419(this.deleteProfileButton.method_46427() + offsetY);
        this.openProfilesButton.method_46419(this.openProfilesButton.method_46427() + offsetY);

        for (class_4185 row : this.profileRowButtons) {
            row.method_46419(row.method_46427() + offsetY);
        }
    }

    /**
     * With preferActive true, the active profile is selected if it is listed, the selection is
     * cleared if no profile is active, and otherwise the old index is kept, clamped when
     * non-negative. With false, only a missing or out-of-range selection changes: to the active
     * profile if listed, else -1 becomes 0 and a too-large index is clamped. Example: false, 3
     * profiles, index 5, nothing active gives 2.
     */
    private void refreshProfiles(boolean preferActive) {
        // The list may have shrunk, so the scroll start is clamped again right after reloading.
        this.profiles = MixProfileManager.listProfiles();
        int maxStart = Math.max(0, this.profiles.size() - this.profilesVisibleRows);
        this.profileListScroll = class_3532.method_15340(this.profileListScroll, 0, maxStart);
        // With no profiles there is no selection and the name box is emptied.
        if (this.profiles.isEmpty()) {
            this.selectedProfile = -1;
            if (this.profileNameBox != null) {
                this.profileNameBox.method_1852(StringDecoder.decode(3));
            }
            this.updateProfileRowButtons();
            return;
        }

        if (this.selectedProfile < 0 || this.selectedProfile >= this.profiles.size() || preferActive) {
            String active = MixProfileManager.getActiveProfileName();
            if (active != null) {
                int index = this.profiles.indexOf(active);
                if (index >= 0) {
                    this.selectedProfile = index;
                }
            } else if (preferActive) {
                this.selectedProfile = -1;
            }
            if (this.selectedProfile < 0 && !preferActive) {
                this.selectedProfile = 0;
            } else if (this.selectedProfile >= 0) {
                this.selectedProfile = class_3532.method_15340(this.selectedProfile, 0, this.profiles.size() - 1);
            }
        }
        this.ensureSelectedVisibleInProfileList();

        // The name box shows the selection, or is emptied when there is none.
        String selected = this.selectedProfileName();
        if (this.profileNameBox != null) {
            if (selected != null && !selected.isBlank()) {
                this.profileNameBox.method_1852(selected);
            } else {
                this.profileNameBox.method_1852(StringDecoder.decode(3));
            }
        }
        this.updateProfileRowButtons();
    }

    /**
     * Scrolls the profile list by the least amount that brings the selected profile into the
     * visible rows. Example: 6 rows, scroll 0, selection 8 gives scroll 3, showing 3..8.
     */
    private void ensureSelectedVisibleInProfileList() {
        if (this.selectedProfile < 0) {
            return;
        }
        int maxScroll = Math.max(0, this.profiles.size() - this.profilesVisibleRows);
        if (this.selectedProfile < this.profileListScroll) {
            this.profileListScroll = this.selectedProfile;
        } else if (this.selectedProfile >= this.profileListScroll + this.profilesVisibleRows) {
            this.profileListScroll = this.selectedProfile - this.profilesVisibleRows + 1;
        }
        this.profileListScroll = class_3532.method_15340(this.profileListScroll, 0, maxScroll);
    }

    /**
     * Relabels the fixed row buttons for the current window. Rows past the end stay visible but
     * inactive with an empty label so the list keeps its shape, and the selected profile gets a
     * marker prefix.
     */
    private void updateProfileRowButtons() {
        for (int i = 0; i < this.profileRowButtons.size(); i++) {
            class_4185 row = this.profileRowButtons.get(i);
            int profileIndex = this.profileListScroll + i;
            if (profileIndex < 0 || profileIndex >= this.profiles.size()) {
                row.field_22764 = true;
                row.field_22763 = false;
                row.method_25355(class_2561.method_43473());
                continue;
            }
            String profile = this.profiles.get(profileIndex);
            boolean selected = profileIndex == this.selectedProfile;
            row.field_22764 = true;
            row.field_22763 = true;
            row.method_25355(class_2561.method_43470((selected ? StringDecoder.decode(972) : StringDecoder.decode(3)) + profile));
        }
    }

    /**
     * Turns a clicked row into a profile index, ignoring empty rows. The chosen name is copied
     * into the name box, so a following save uses that name unless it is edited.
     */
    private void selectProfileAtVisibleRow(int visibleRow) {
        int profileIndex = this.profileListScroll + visibleRow;
        if (profileIndex < 0 || profileIndex >= this.profiles.size()) {
            return;
        }
        this.selectedProfile = profileIndex;
        String selected = this.selectedProfileName();
        if (selected != null && this.profileNameBox != null) {
            this.profileNameBox.method_1852(selected);
        }
        this.ensureSelectedVisibleInProfileList();
        this.updateProfileRowButtons();
    }

    private String selectedProfileName() {
        if (this.selectedProfile < 0 || this.selectedProfile >= this.profiles.size()) {
            return null;
        }
        return this.profiles.get(this.selectedProfile);
    }

    /**
     * Tries the utility call first and then java.awt.Desktop; returns false when the fallback is
     * unsupported or throws, and the caller reports this in the status line.
     */
    private boolean openProfilesFolder() {
        try {
            Path dir = MixProfileManager.profilesDirectoryPath();
            class_156.method_668().method_60932(dir);
            return true;
        } catch (Exception utilityError) {
            try {
                Path dir = MixProfileManager.profilesDirectoryPath();
                if (!Desktop.isDesktopSupported()) {
                    return false;
                }
                Desktop.getDesktop().open(dir.toFile());
                return true;
            } catch (Exception desktopError) {
                return false;
            }
        }
    }

    /**
     * Replaces both staged maps with copies of the live config's selection maps and empties both
     * preview maps; a null snapshot or null map leaves them empty. Runs whenever a session starts
     * or is thrown away.
     */
    private void initializeStagedSelectionsFromCurrent() {
        PunchyConfig.Data src = PunchyConfig.snapshot();
        this.stagedPackSelections.clear();
        this.stagedPackTypeSelections.clear();
        this.previewPackSelections.clear();
        this.previewPackTypeSelections.clear();
        if (src == null) {
            return;
        }
        if (src.animationPackSelections != null) {
            this.stagedPackSelections.putAll(src.animationPackSelections);
        }
        if (src.animationPackTypeSelections != null) {
            this.stagedPackTypeSelections.putAll(src.animationPackTypeSelections);
        }
    }

    /**
     * Resolves a slot's main option: a staged entry wins, with a blank value standing for the
     * default option id; then a non-blank preview value; then the resolver's current choice, where
     * blank again means the default id.
     */
    private String stagedMainSelection(String packName) {
        if (this.stagedPackSelections.containsKey(packName)) {
            String explicit = this.stagedPackSelections.get(packName);
            return explicit == null || explicit.isBlank() ? StringDecoder.decode(2102) : explicit;
        }
        String preview = this.previewPackSelections.get(packName);
        if (preview != null && !preview.isBlank()) {
            return preview;
        }
        String staged = this.stagedPackSelections.get(packName);
        if (staged != null && !staged.isBlank()) {
            return staged;
        }
        String inherited = ActionResolver.currentMainSelection(packName);
        return inherited == null || inherited.isBlank() ? StringDecoder.decode(2102) : inherited;
    }

    private String stagedTypeSelection(String packName, String typeName) {
        // Keys are "slot|type" with the type trimmed and lower-cased, the same form
        // stageTypeSelection and setPreviewToResourcePackOrder write.
        String key = packName + "|" + (typeName == null ? StringDecoder.decode(3) : typeName.trim().toLowerCase(Locale.ROOT));
        String exact = this.stagedPackTypeSelections.get(key);
        if (exact != null && !exact.isBlank()) {
            return exact;
        }
        String previewType = this.previewPackTypeSelections.get(key);
        if (previewType != null && !previewType.isBlank()) {
            return previewType;
        }
        String inherited = ActionResolver.currentTypeSelection(packName, typeName);
        // With no type-specific value the type takes the slot's main option.
        return inherited == null || inherited.isBlank() ? this.stagedMainSelection(packName) : inherited;
    }

    /**
     * Picking a main option removes every staged and preview type entry of that slot, found by the
     * "slot|" key prefix, so its types follow the new choice. The id is stored trimmed and
     * lower-cased; a null or blank id removes the staged entry, and with the preview entry also
     * gone stagedMainSelection then reads the resolver's current choice.
     */
    private void stageMainSelection(String packName, String optionId) {
        if (packName == null || packName.isBlank()) {
            return;
        }
        String packPrefix = packName + "|";
        this.stagedPackTypeSelections.keySet().removeIf(k -> k != null && k.startsWith(packPrefix));
        this.previewPackSelections.remove(packName);
        this.previewPackTypeSelections.keySet().removeIf(k -> k != null && k.startsWith(packPrefix));
        if (optionId == null || optionId.isBlank()) {
            this.stagedPackSelections.remove(packName);
            return;
        }
        String normalized = optionId.trim().toLowerCase(Locale.ROOT);
        if (normalized.isBlank()) {
            this.stagedPackSelections.remove(packName);
        } else {
            this.stagedPackSelections.put(packName, normalized);
        }
    }

    /**
     * Keeps a type override only when it differs from both the default id and the slot's current
     * main option; otherwise the entry is removed so the type goes on inheriting. Example: with
     * main "x", choosing "x" for a type removes its entry, choosing "y" stores "slot|type" -> "y".
     */
    private void stageTypeSelection(String packName, String typeName, String optionId) {
        if (packName == null || packName.isBlank() || typeName == null || typeName.isBlank()) {
            return;
        }
        String key = packName + "|" + typeName.trim().toLowerCase(Locale.ROOT);
        this.previewPackTypeSelections.remove(key);
        String normalized = optionId == null ? StringDecoder.decode(3) : optionId.trim().toLowerCase(Locale.ROOT);
        String parent = this.stagedMainSelection(packName);
        if (normalized.isBlank() || StringDecoder.decode(2102).equals(normalized) || normalized.equals(parent)) {
            this.stagedPackTypeSelections.remove(key);
            return;
        }
        this.stagedPackTypeSelections.put(key, normalized);
    }

    /**
     * Fills the preview maps for every slot in the resolver's order: its first non-default main
     * option and, for each of its types, the first non-default configured option or else that main
     * option.
     */
    private void setPreviewToResourcePackOrder() {
        this.previewPackSelections.clear();
        this.previewPackTypeSelections.clear();
        List<String> appliedOrder = ActionResolver.orderedSlotIds();
        if (appliedOrder == null || appliedOrder.isEmpty()) {
            return;
        }

        for (String packName : appliedOrder) {
            if (packName == null || packName.isBlank()) {
                continue;
            }
            String mainSelection = resolveResourceOrderMainOption(packName);
            this.previewPackSelections.put(packName, mainSelection);

            List<String> types = ActionResolver.typeIds(packName);
            if (types == null || types.isEmpty()) {
                continue;
            }
            for (String typeName : types) {
                if (typeName == null || typeName.isBlank()) {
                    continue;
                }
                String key = packName + "|" + typeName.trim().toLowerCase(Locale.ROOT);
                String typeSelection = resolveResourceOrderTypeOption(packName, typeName, mainSelection);
                if (typeSelection != null && !typeSelection.isBlank()) {
                    this.previewPackTypeSelections.put(key, typeSelection);
                }
            }
        }
    }

    /**
     * Returns the first option whose id is non-blank and not the default id; the default id when
     * none qualifies or the list is empty.
     */
    private static String resolveResourceOrderMainOption(String packName) {
        List<ActionResolver.PackOption> options = ActionResolver.mainOptions(packName);
        if (options == null || options.isEmpty()) {
            return StringDecoder.decode(2102);
        }
        for (ActionResolver.PackOption option : options) {
            if (option == null || option.id() == null || option.id().isBlank()) {
                continue;
            }
            if (StringDecoder.decode(2102).equals(option.id())) {
                continue;
            }
            return option.id();
        }
        return StringDecoder.decode(2102);
    }

    /**
     * Same rule over the configured type option ids, falling back to the given main option, or to
     * the default id when that is blank.
     */
    private static String resolveResourceOrderTypeOption(String packName, String typeName, String fallbackMain) {
        List<String> typeOptions = PunchyTuningConfig.getMixPackSlotEntryTypeOptionIds(packName, typeName);
        if (typeOptions == null || typeOptions.isEmpty()) {
            return fallbackMain == null || fallbackMain.isBlank() ? StringDecoder.decode(2102) : fallbackMain;
        }
        for (String option : typeOptions) {
            if (option == null || option.isBlank()) {
                continue;
            }
            if (StringDecoder.decode(2102).equals(option)) {
                continue;
            }
            return option;
        }
        return fallbackMain == null || fallbackMain.isBlank() ? StringDecoder.decode(2102) : fallbackMain;
    }

    /**
     * Builds a type row's cycle list: the configured ids, with the slot's current main option put
     * first when missing, minus the default id, labelled by displayPackOptionLabel. Example:
     * configured [a, b] with main "c" give [c, a, b]; a main equal to the default id is added and
     * then dropped.
     */
    private List<ActionResolver.PackOption> buildTypeOptionsForDisplay(String packName, String typeName) {
        List<String> configuredTypeOptions = PunchyTuningConfig.getMixPackSlotEntryTypeOptionIds(packName, typeName);
        List<String> optionIds = new ArrayList<>(configuredTypeOptions == null ? List.of() : configuredTypeOptions);
        String mainOption = this.stagedMainSelection(packName);
        if (mainOption != null && !mainOption.isBlank() && !optionIds.contains(mainOption)) {
            optionIds.add(0, mainOption);
        }

        // An empty list, here or after dropping the default id, makes selectedIndex return -1, so
        // the button shows the placeholder label and clicks do nothing.
        if (optionIds.isEmpty()) {
            return List.of();
        }

        List<ActionResolver.PackOption> options = new ArrayList<>(optionIds.size());
        for (String optionId : optionIds) {
            if (StringDecoder.decode(2102).equals(optionId)) {
                continue;
            }
            options.add(new ActionResolver.PackOption(optionId, displayPackOptionLabel(optionId)));
        }
        return options;
    }

    /**
     * Turns an option id into readable text: a blank id and one special id get fixed labels;
     * otherwise up to three known prefixes are stripped in turn, up to two known endings are cut
     * by four characters each, underscores and hyphens become spaces and the result is trimmed. If
     * nothing is left, the raw id is shown.
     */
    private String displayPackOptionLabel(String optionId) {
        if (optionId == null || optionId.isBlank()) {
            return StringDecoder.decode(768);
        }
        if (StringDecoder.decode(2124).equals(optionId)) {
            return StringDecoder.decode(2125);
        }
        String labelCandidate = optionId;
        if (labelCandidate.startsWith(StringDecoder.decode(2127))) {
            labelCandidate = labelCandidate.substring(StringDecoder.decode(2127).length());
        }
        if (labelCandidate.startsWith(StringDecoder.decode(2128))) {
            labelCandidate = labelCandidate.substring(StringDecoder.decode(2128).length());
        }
        if (labelCandidate.startsWith(StringDecoder.decode(2129))) {
            labelCandidate = labelCandidate.substring(StringDecoder.decode(2129).length());
        }
        if (labelCandidate.endsWith(StringDecoder.decode(2130))) {
            labelCandidate = labelCandidate.substring(0, labelCandidate.length() - 4);
        }
        if (labelCandidate.endsWith(StringDecoder.decode(2131))) {
            labelCandidate = labelCandidate.substring(0, labelCandidate.length() - 4);
        }
        labelCandidate = labelCandidate.replace('_', ' ').replace('-', ' ');
        labelCandidate = labelCandidate.trim();
        return labelCandidate.isBlank() ? optionId : labelCandidate;
    }

    /**
     * Position of the option whose id equals packId: -1 for no options and 0 when not found, so an
     * unknown selection shows as the first option. The comparison is exact and case-sensitive,
     * while staged ids are stored lower-cased.
     */
    private static int selectedIndex(List<ActionResolver.PackOption> options, String packId) {
        if (options == null || options.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).id().equals(packId)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Placeholder label for an empty list or an index outside it.
     */
    private static String optionLabel(List<ActionResolver.PackOption> options, int index) {
        if (options == null || options.isEmpty() || index < 0 || index >= options.size()) {
            return StringDecoder.decode(171);
        }
        return options.get(index).label();
    }

    /**
     * Title-cases a raw type name: trims it, turns underscores into spaces, applies one regex
     * replacement, lower-cases, splits it into words and upper-cases each word's first letter.
     * Blank input gets a fixed label.
     */
    private static String prettyTypeLabel(String typeRaw) {
        if (typeRaw == null || typeRaw.isBlank()) {
            return StringDecoder.decode(3105);
        }
        String cleaned = typeRaw.trim().replace('_', ' ')
            .replaceAll(StringDecoder.decode(3103), StringDecoder.decode(3104))
            .toLowerCase(Locale.ROOT);
        String[] parts = cleaned.split(StringDecoder.decode(71));
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank()) {
                continue;
            }
            // Blank parts from repeated separators are skipped, and single spaces go only between
            // words.
            if (!out.isEmpty()) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                out.append(part.substring(1));
            }
        }
        return out.toString();
    }

    /**
     * One list row: slot id, type (null for main rows), whether it is a child row, and its two
     * buttons, which are the same objects rowWidgets holds.
     */
    record RowEntry(String slotId, String entryType, boolean child, class_4185 nameButton, class_4185 selectorButton) {
    }
}
