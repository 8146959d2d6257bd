package com.evmevex.straja.adapter.out.client;

import com.evmevex.straja.adapter.in.menu.DeskGuiMenu;
import com.evmevex.straja.adapter.in.menu.DeskLayout;
import com.evmevex.straja.adapter.in.menu.DeskPayloads;
import com.evmevex.straja.adapter.in.menu.DeskWire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Page shape comes entirely from the server's tile slots: 0-7 content rows, 45 and up footer, 49
 * header, 51 detail card, 21/23 Yes/No; other slots are ignored.
 */
public class StrajaDeskScreen extends AbstractContainerScreen<DeskGuiMenu> {

    private static final int PAD = 12;
    private static final int PANEL_W = 252; // room for the 16px item icons, wider than a normal chest
    private static final int CONTENT_Y = 58; // top of the row area (below header + info)
    private static final int DETAIL_BODY_H = 74; // detail body height on a detail page without Yes/No
    private static final int CONFIRM_BTN_Y = 136; // Yes/No row on a confirm page
    private static final int FOOTER_GAP = 4; // small breathing room between the last content row and the footer
    // Work-bench row palette: flat panel fill + outline, amber on hover.
    private static final int BG_ROW = 0xFF1E1E38;
    private static final int BG_ROW_HOVER = 0xFF2E2E50;

    private final Map<String, ItemStack> iconCache = new HashMap<>();
    private int rowH = 22;
    private int footerY; // window-relative Y where the footer rows begin
    // Tiles routed out of the content column: slot 49 = menu header (item icon + name/lore),
    // slot 51 = detail title (item icon + lore), slots 45 and up = footer actions. Saved for rendering/layout.
    private DeskWire.Tile headerTile;
    private DeskWire.Tile detailTile;

    public StrajaDeskScreen(DeskGuiMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = PANEL_W;
        // imageHeight is sized in init() once the page content is known.
    }

    @Override
    protected void init() {
        // Panel width stays fixed; only the height follows the page content.
        this.imageWidth = PANEL_W;
        // Classify the page: a content column (slots 0-7), a footer group (45 and up), a detail
        // body (slot 51) and the confirm layout (Yes/No buttons in slots 21 / 23).
        int contentRows = 0;
        int footerRows = 0;
        boolean confirm = false;
        boolean detail = false;
        DeskWire.View view = getMenu().view();
        if (view != null) {
            for (DeskWire.Tile cell : view.tiles()) {
                // Header, detail and Yes/No slots are checked before the range tests, so 21 and 23
                // are never counted as rows.
                if (cell.slot() == DeskLayout.INFO_SLOT) continue;
                if (cell.slot() == DeskLayout.DETAIL_SLOT) { detail = true; continue; }
                if (cell.slot() == DeskLayout.YES_SLOT || cell.slot() == DeskLayout.NO_SLOT) { confirm = true; continue; }
                if (cell.slot() >= 0 && cell.slot() < DeskLayout.CONTENT_SLOTS) {
                    // Content height follows the highest slot used, not the tile count, so gaps in
                    // slots 0-7 become empty rows.
                    contentRows = Math.max(contentRows, cell.slot() + 1);
                } else if (cell.slot() >= 45) {
                    footerRows++;
                }
            }
        }
        // Row height shrinks (22 down to 16) to fit the page on short screens.
        int contentH;
        if (confirm || detail) {
            // Confirm pages reserve 100px so the Yes/No row at CONFIRM_BTN_Y (136-156) sits above
            // a footer starting at 58 + 100 + 4 = 162.
            contentH = confirm ? 100 : DETAIL_BODY_H;
            int avail = this.height - CONTENT_Y - contentH - FOOTER_GAP - 6;
            rowH = footerRows > 0
                    ? Math.min(22, Math.max(16, avail / footerRows))
                    : 22;
        } else {
            // An empty content column still reserves one row.
            int rowUnits = Math.max(contentRows, 1) + footerRows; // footer may sit right under content
            // Example: height 240 with 5 content and 2 footer rows gives (240 - 58 - 4 - 6) / 7 =
            // 24, capped to 22. At height 150 it gives 11, raised to 16, so the page can run past
            // the screen.
            rowH = Math.min(22, Math.max(16, (this.height - CONTENT_Y - FOOTER_GAP - 6) / rowUnits));
            contentH = Math.max(contentRows, 1) * rowH;
        }
        this.footerY = CONTENT_Y + contentH + FOOTER_GAP;
        // Example: 5 content rows at 22px give footerY 58 + 110 + 4 = 172 and imageHeight 172 + 2
        // * 22 + 6 = 222.
        this.imageHeight = footerY + footerRows * rowH + 6;
        // Sizes must be set before super.init(), which centres the window from
        // imageWidth/imageHeight, and rebuildRows needs the resulting leftPos/topPos.
        super.init();
        rebuildRows();
    }

    /** Client receiver for the {@link DeskPayloads.Page} payload. */
    public static void acceptPage(DeskPayloads.Page payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof StrajaDeskScreen screen) {
            DeskWire.View current = screen.getMenu().view();
            // Drop a page that isn't for this open session.
            if (current == null || !current.sessionId().equals(payload.view().sessionId())) {
                return;
            }
            // Show the server's current state via the menu, then re-layout for the new page shape.
            screen.getMenu().applyView(payload.view());
            // Calling init again recomputes sizes and rebuilds every widget for the new page
            // shape.
            screen.init(mc, mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        }
        // No matching screen open → silently drop.
    }

    private void rebuildRows() {
        // Widgets from the previous page are cleared first; without this old rows would stack
        // under new ones.
        this.clearWidgets();
        this.iconCache.clear();
        this.headerTile = null;
        this.detailTile = null;
        DeskWire.Tile yesTile = null;
        DeskWire.Tile noTile = null;
        ArrayList<DeskWire.Tile> footerTiles = new ArrayList<>();
        DeskWire.View view = getMenu().view();
        if (view == null) return;
        for (DeskWire.Tile cell : view.tiles()) {
            if (cell.slot() == DeskLayout.INFO_SLOT) { this.headerTile = cell; continue; }
            if (cell.slot() == DeskLayout.DETAIL_SLOT) { this.detailTile = cell; continue; }
            if (cell.slot() == DeskLayout.YES_SLOT) { yesTile = cell; continue; }
            if (cell.slot() == DeskLayout.NO_SLOT) { noTile = cell; continue; }
            if (cell.slot() >= 0 && cell.slot() < DeskLayout.CONTENT_SLOTS) {
                int x = leftPos + PAD;
                int y = topPos + CONTENT_Y + cell.slot() * rowH;
                // Height rowH - 2 leaves a 2px gap between rows.
                addRenderableWidget(new DeskRow(x, y, imageWidth - 2 * PAD, rowH - 2, cell));
            } else if (cell.slot() >= 45) {
                // Footer rows stack in the view's tile order, not by slot number.
                footerTiles.add(cell);
            }
        }
        // Footer rows, stacked below the content area.
        for (int j = 0; j < footerTiles.size(); j++) {
            DeskWire.Tile cell = footerTiles.get(j);
            int y = topPos + footerY + j * rowH;
            addRenderableWidget(new DeskRow(leftPos + PAD, y, imageWidth - 2 * PAD, rowH - 2, cell));
        }
        // Yes/No — side by side, clicked through the same Click round trip (slots 21 / 23).
        if (yesTile != null || noTile != null) {
            int bw = 64, bh = 20, gap = 12;
            // Centres the pair: (252 - 2 * 64 - 12) / 2 = 56px from the left edge.
            int bx = leftPos + (imageWidth - 2 * bw - gap) / 2;
            int by = topPos + CONFIRM_BTN_Y;
            if (yesTile != null) addRenderableWidget(new DeskButton(bx, by, bw, bh, yesTile));
            if (noTile != null) addRenderableWidget(new DeskButton(bx + bw + gap, by, bw, bh, noTile));
        }
        // Header info box — tooltip-only, it's display not a control.
        if (headerTile != null) {
            // 52px tall from y 2, ending above the row area at CONTENT_Y 58.
            addRenderableWidget(new HeaderInfo(leftPos + PAD, topPos + 2,
                    imageWidth - 2 * PAD, 52, headerTile));
        }
    }

    /** Stable 16px item icon for a menu item, by id; {@code minecraft:paper} if it can't resolve. */
    private ItemStack iconFor(String itemId) {
        // Cached per id, so each item id resolves once per page.
        return iconCache.computeIfAbsent(itemId, id -> {
            Item item = null;
            try {
                item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
            } catch (RuntimeException ignored) {
                // malformed id → fall through to the paper fallback
            }
            // Unknown or empty lookups fall back to paper; empty stack only if even that fails.
            if (item == null || item == Items.AIR) {
                item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("minecraft:paper"));
            }
            return item == null ? ItemStack.EMPTY : new ItemStack(item);
        });
    }

    /** Send a click to the server; the resulting page comes back through {@link #acceptPage}. */
    private void press(DeskWire.Tile cell) {
        DeskWire.View view = getMenu().view();
        if (view == null) return;
        // The page's seq travels with the click, along with the session id.
        PacketDistributor.sendToServer(new DeskPayloads.Click(view.sessionId(), view.seq(), cell.slot()));
        // No local mutation — the server replies with the next page.
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        g.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFF141428);
        g.renderOutline(leftPos, topPos, imageWidth, imageHeight, 0xFF78501E);
        // Divider between the header info box and the row list.
        g.fill(leftPos + PAD, topPos + 30, leftPos + imageWidth - PAD, topPos + 30 + 1, 0xFF78501E);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // Coordinates in this method are window-relative; the container screen has already shifted
        // the pose by leftPos/topPos.
        DeskWire.View view = getMenu().view();
        if (view == null) return;
        int x = PAD;
        if (headerTile != null) {
            // Item icon shifts the title right.
            g.renderItem(iconFor(headerTile.itemId()), x, 6);
            x = PAD + 22;
        }
        String safeTitle = font.plainSubstrByWidth(view.title(), imageWidth - x - PAD);
        g.drawString(font, safeTitle, x, 10, 0xFFF0E9C9, false);
        // Header description: name and lore of the header tile as plain wrapped labels.
        if (headerTile != null) {
            ArrayList<String> descLines = new ArrayList<>();
            // Show the item name only if it adds something the title doesn't already say.
            if (!headerTile.name().isBlank() && !headerTile.name().equals(view.title())) {
                descLines.add(headerTile.name());
            }
            descLines.addAll(headerTile.lore());
            int ly = CONTENT_Y - 23;
            for (String line : descLines) {
                for (var part : font.split(Component.literal(line), imageWidth - 2 * PAD)) {
                    // With a 9px line height the limit is 58 - 9 - 2 = 47, so only lines at 35 and
                    // 44 draw: two description lines at most.
                    if (ly > CONTENT_Y - font.lineHeight - 2) break;
                    g.drawString(font, part, PAD, ly, 0xFFB4AF96, false);
                    ly += font.lineHeight;
                }
            }
        }
        // Detail tile: item icon + name + wrapped lore body.
        if (detailTile != null) {
            renderDetailBody(g);
        }
    }

    /** Item icon + name + word-wrapped lore — the detail page's subject card. */
    private void renderDetailBody(GuiGraphics g) {
        int y = CONTENT_Y + 4;
        g.renderItem(iconFor(detailTile.itemId()), PAD, y - 2);
        int tx = PAD + 20;
        // Width 252 - 36 - 20 = 196px, leaving room for the 20px icon offset.
        String name = font.plainSubstrByWidth(detailTile.name(), imageWidth - 3 * PAD - 20);
        g.drawString(font, name, tx, y + 4, 0xFFF0E9C9, false);
        y += 20;
        for (String line : detailTile.lore()) {
            for (var part : font.split(Component.literal(line), imageWidth - 2 * PAD)) {
                // Lore stops before the Yes/No row; on a detail page without buttons 136 is also
                // where the footer begins.
                if (y > CONFIRM_BTN_Y - 4 - font.lineHeight) return;
                g.drawString(font, part, PAD, y, 0xFFB4AF96, false);
                y += 9;
            }
        }
    }

    /** Full name + every lore line as a hover tooltip — reachable even when a row truncates. */
    private static Tooltip rowTooltip(DeskWire.Tile t) {
        MutableComponent tip = null;
        if (!t.name().isBlank()) tip = Component.literal(t.name());
        for (String lore : t.lore()) {
            var c = Component.literal(lore)
                    .withStyle(Style.EMPTY.withColor(0xB4AF96));
            tip = tip == null ? c : tip.append("\n").append(c);
        }
        // A tile with a blank name and no lore gets no tooltip.
        return tip == null ? null : Tooltip.create(tip);
    }

    /**
     * One "work bench" list row: item icon + name, dim description, click to fire. Full click area,
     * flat panel fill + brown outline (amber on hover), name and description grouped top-left.
     * The whole row carries a tooltip (full name + all lore lines) for truncated text.
     */
    private final class DeskRow extends AbstractWidget {
        private final DeskWire.Tile data;
        private ItemStack stack; // resolved on first render

        DeskRow(int x, int y, int w, int h, DeskWire.Tile data) {
            super(x, y, w, h, Component.literal(data.name()));
            this.data = data;
            setTooltip(rowTooltip(data));
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            press(data);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hot = isHovered() || isFocused();
            g.fill(getX(), getY(), getX() + this.width, getY() + this.height, hot ? BG_ROW_HOVER : BG_ROW);
            // OR-ing 0xFF000000 makes the outline colour fully opaque.
            g.renderOutline(getX(), getY(), this.width, this.height, 0xFF000000 | (hot ? 0xD2B43C : 0x78501E));
            // Reuses the icon cache; rows are recreated on every page.
            if (stack == null) stack = iconFor(data.itemId());
            final int icon = 16;
            if (!stack.isEmpty()) {
                // With a 20px row the icon sits (20 - 16) / 2 = 2px from the top.
                g.renderFakeItem(stack, getX() + 3, getY() + (this.height - icon) / 2);
            }
            int textX = getX() + 3 + icon + 5;
            // Example: a 228px row gives 228 - 4 - 24 = 200px of text width.
            int maxTextW = (getX() + this.width - 4) - textX;
            String desc = data.lore().isEmpty() ? "" : data.lore().get(0);
            // Rows are 14-20px tall (rowH 16-22 minus 2), so only full-height 22px rows show the
            // two-line layout.
            if (desc.isBlank() || this.height < 20) {
                // Single line, vertically centered (compact rows).
                g.drawString(font, font.plainSubstrByWidth(data.name(), maxTextW), textX,
                        getY() + (this.height - font.lineHeight) / 2 + 1, 0xFFF0E9C9, false);
            } else {
                // Two lines from the top: name, then dim description (first lore line).
                g.drawString(font, font.plainSubstrByWidth(data.name(), maxTextW), textX, getY() + 1,
                        0xFFF0E9C9, false);
                // In a 20px row the description lands at y + 10, right under the name at y + 1.
                g.drawString(font, font.plainSubstrByWidth(desc, maxTextW), textX,
                        getY() + this.height - font.lineHeight - 1, 0xFFB4AF96, false);
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narration reads the tile name passed to the constructor.
            defaultButtonNarrationText(output);
        }
    }

    /** Yes/No action button — the work-bench row treatment (flat panel + brown outline, amber hover). */
    private final class DeskButton extends AbstractWidget {
        private final DeskWire.Tile data;

        DeskButton(int x, int y, int w, int h, DeskWire.Tile data) {
            super(x, y, w, h, Component.literal(data.name()));
            this.data = data;
            setTooltip(rowTooltip(data));
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            press(data);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            boolean hot = isHovered() || isFocused();
            g.fill(getX(), getY(), getX() + this.width, getY() + this.height, hot ? BG_ROW_HOVER : BG_ROW);
            g.renderOutline(getX(), getY(), this.width, this.height, 0xFF000000 | (hot ? 0xD2B43C : 0x78501E));
            g.drawCenteredString(font, font.plainSubstrByWidth(data.name(), width - 6),
                    getX() + width / 2, getY() + (height - font.lineHeight) / 2 + 1, 0xFFF0E9C9);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }
    }

    /**
     * Header info area for the slot 49 tile. Tooltip-only: hovering shows the full name + lore,
     * clicking does nothing (it's display, not a control). Icon and text are drawn by renderLabels.
     */
    private static final class HeaderInfo extends AbstractWidget {
        HeaderInfo(int x, int y, int w, int h, DeskWire.Tile data) {
            super(x, y, w, h, Component.literal(data.name()));
            setTooltip(rowTooltip(data));
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // not a control
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // icon + text are drawn by renderLabels
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }
    }
}
