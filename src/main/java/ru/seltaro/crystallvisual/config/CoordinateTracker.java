package ru.seltaro.crystallvisual.config;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Generated;

import meteordevelopment.orbit.EventHandler;

import net.minecraft.class_1074;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_8646;

import org.joml.Vector3f;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.EmptyToggle;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.chat.ChatUtil;
import ru.seltaro.crystallvisual.fonts.TextMetrics;
import ru.seltaro.crystallvisual.hud2.WorldProjection;
import ru.seltaro.crystallvisual.chat2.MathUtil;
import ru.seltaro.crystallvisual.chat2.NamedVector;
import ru.seltaro.crystallvisual.model.Module;
import ru.seltaro.crystallvisual.render.ColorUtil;
import ru.seltaro.crystallvisual.render.DepthTestScope;
import ru.seltaro.crystallvisual.render.RenderUtil;

public class CoordinateTracker implements ClientAccess {

	private static final Pattern coordinatesPattern = Pattern.compile(a.a.a.a.a.e.d(794));
	private static final Pattern horizontalPattern = Pattern.compile(a.a.a.a.a.e.d(795));
	private static final Pattern sparsePattern = Pattern.compile(a.a.a.a.a.e.d(796));
	private static final Pattern bareTriplePattern = Pattern.compile(a.a.a.a.a.e.d(797));
	private static final Pattern numberPattern = Pattern.compile(a.a.a.a.a.e.d(798));
	private static final Pattern prefixedNamePattern = Pattern.compile(a.a.a.a.a.e.d(799));
	private static final Pattern suffixedNamePattern = Pattern.compile(a.a.a.a.a.e.d(800));
	private static final class_2960 markerTexture = CrystallVisual.id(a.a.a.a.a.e.d(769));
	private static final long ACTIVE_DURATION_MS = 20 * 60 * 1000L;
	private static final long NAME_TIMEOUT_MS = 15 * 1000L;
	private static final float MARGIN_MIN = 4f;
	private static final float MARGIN_TOP = 24f;
	private static final float MARGIN_BOTTOM = 48f;
	private static final float CHAT_MARGIN = 150f;
	private static final String[] ignoredPhrases = {a.a.a.a.a.e.d(801), a.a.a.a.a.e.d(802), a.a.a.a.a.e.d(803), a.a.a.a.a.e.d(804)};
	private static final String[] blockedPhrases = {a.a.a.a.a.e.d(805), a.a.a.a.a.e.d(801), a.a.a.a.a.e.d(802), a.a.a.a.a.e.d(803),
			a.a.a.a.a.e.d(806), a.a.a.a.a.e.d(807), a.a.a.a.a.e.d(808), a.a.a.a.a.e.d(804)};
	private static final String[] hintPhrases = {a.a.a.a.a.e.d(809), a.a.a.a.a.e.d(810), a.a.a.a.a.e.d(811), a.a.a.a.a.e.d(812),
			a.a.a.a.a.e.d(813)};
	private final List<NamedVector> items = new ArrayList<>();
	private class_243 lastPosition;
	private String lastName;
	private long lastTime;
	private boolean hinted;
	private String pendingName;
	private long pendingTime;
	private NamedVector activeItem;
	private long activeExpiry;
	private class_638 lastWorld;
	private class_5321<class_1937> dimension;

	public CoordinateTracker() {
		CrystallVisual.getInstance().getEventHandler().subscribe(this);
	}

	public void addItem(NamedVector namedItem) {
		this.items.add(namedItem);
	}

	public void removeItem(NamedVector namedItem) {
		this.items.remove(namedItem);
	}

	public void clearItems() {
		if (!this.items.isEmpty()) {
			this.items.clear();
		}
	}

	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	public NamedVector findItem(String text) {
		for (NamedVector item : this.items) {
			if (item.getLabel().equalsIgnoreCase(text)) {
				return item;
			}
		}
		return null;
	}

	@EventHandler()
	public void onHudRender(GuiRenderState hudRenderEvent) {
		if (Module.isNotInWorld()) {
			return;
		}
		if (this.items.isEmpty()) {
			return;
		}
		boolean sameDimension = this.dimension == null || client.field_1687 != null && this.dimension.equals(client.field_1687.method_27983());
		for (NamedVector item : this.items) {
			if (item == this.activeItem && !sameDimension) {
				continue;
			}
			class_243 pos = new class_243(item.getOffsetX(), item.getOffsetY(), item.getOffsetZ());
			renderMarker(hudRenderEvent, pos, item, client.field_1724.method_19538().method_1022(pos));
		}
	}

	@EventHandler()
	public void onClientTick(EmptyToggle clientTickEvent) {
		class_638 world = client.field_1687;
		if (world != this.lastWorld) {
			this.lastWorld = world;
		}
		expireStale(System.currentTimeMillis());
	}

	private void renderMarker(GuiRenderState hudRenderEvent, class_243 pos, NamedVector namedItem, double distance) {
		Vector3f cameraLook = client.field_1773.method_19418().method_19335();
		class_243 cameraPos = new class_243(cameraLook);
		class_243 direction = pos.method_1020(client.field_1773.method_19418().method_19326()).method_1029();
		if (direction.method_1026(cameraPos) <= 0.1d) {
			return;
		} else {
			class_243 screen = WorldProjection.worldToScreen(pos);
			if (screen.field_1350 <= 0.0d) {
				return;
			} else {
				if (screen.method_10216() < -100.0d || screen.method_10216() > client.method_22683().method_4486() + 100) {
					return;
				} else if (screen.method_10214() < -100.0d || screen.method_10214() > client.method_22683().method_4502() + 100) {
					return;
				} else {
					float screenX = (float) screen.method_10216();
					float screenY = (float) screen.method_10214();
					Color color = ColorUtil.getAnimatedColor();
					float alpha = Math.max(0.4f, 1.0f - (float) (distance / 3000f));
					Color markerColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (255f * alpha));
					float size = 32.0F;
					try (DepthTestScope scope = DepthTestScope.open()) {
						hudRenderEvent.getContext().method_51448().method_22903();
						hudRenderEvent.getContext().method_51448().method_46416(screenX, screenY, -100.0F);
						RenderUtil.drawTexture(hudRenderEvent.getContext().method_51448(), -size / 2.0F, -size / 2.0F, size, size, 0.0F, markerTexture, markerColor);
						hudRenderEvent.getContext().method_51448().method_22909();
					}
					renderLabel(hudRenderEvent, new class_243(screenX, screenY, screen.field_1350), namedItem, distance, alpha);
					return;
				}
			}
		}
	}

	private void renderLabel(GuiRenderState hudRenderEvent, class_243 pos, NamedVector namedItem, double distance, float alpha) {
		String text = namedItem.getLabel();
		String distanceText = MathUtil.roundToTenth((float) distance) + "m";
		Color color = new Color(255, 255, 255, (int) (255f * alpha));
		Color distanceColor = new Color(200, 200, 200, (int) (255f * alpha * 0.9f));
		float textWidth = TextMetrics.measureWidth(text, 8.0F);
		float distanceWidth = TextMetrics.measureWidth(distanceText, 7.0F);
		float width = Math.max(textWidth, distanceWidth) + 12.0F;
		float height = 30.0F;
		float[] clamped = clampToScreen((float) pos.method_10216() - width / 2.0F, (float) pos.method_10214() + 20.0F, width, height);
		float x = clamped[0];
		float y = clamped[1];
		Color backgroundColor = new Color(0, 0, 0, (int) (140f * alpha));
		RenderUtil.drawRoundedRect(hudRenderEvent.getContext().method_51448(), x, y, width, height, 3.0F, backgroundColor);
		RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), TextMetrics.sizedFont(8.0F), text, x + (width - textWidth) / 2.0F, y + 5.0F, color);
		RenderUtil.drawText(hudRenderEvent.getContext().method_51448(), TextMetrics.sizedFont(7.0F), distanceText, x + (width - distanceWidth) / 2.0F, y + 18.0F, distanceColor);
	}

	private float[] clampToScreen(float x, float y, float width, float height) {
		float screenWidth = client.method_22683().method_4486();
		float screenHeight = client.method_22683().method_4502();
		float rightMargin = MARGIN_MIN;
		if (client.field_1687 != null && client.field_1687.method_8428() != null && client.field_1687.method_8428().method_1189(class_8646.field_45157) != null) {
			rightMargin = CHAT_MARGIN;
		}
		float minX = MARGIN_MIN;
		float maxX = Math.max(minX, screenWidth - rightMargin - width);
		float minY = MARGIN_TOP;
		float maxY = Math.max(minY, screenHeight - MARGIN_BOTTOM - height);
		float clampedX = Math.max(minX, Math.min(x, maxX));
		float clampedY = Math.max(minY, Math.min(y, maxY));
		return new float[] {clampedX, clampedY};
	}

	public void onChatMessage(String text) {
		if (text == null || text.isBlank()) {
			return;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		long now = System.currentTimeMillis();
		String name = findName(text, lower);
		if (name != null) {
			this.pendingName = name;
			this.pendingTime = now;
			if (this.lastPosition != null && now - this.lastTime <= ACTIVE_DURATION_MS) {
				this.lastName = name;
			}
		}
		if (!containsBlockedPhrase(lower)) {
			return;
		}
		if (hasSkipKeyword(lower)) {
			return;
		}
		if (hasNoiseKeyword(lower)) {
			return;
		}
		class_243 pos = parseCoords(text, lower);
		if (pos == null) {
			return;
		}
		if (this.lastPosition != null && now - this.lastTime <= NAME_TIMEOUT_MS && isRejected(text, lower, pos)) {
			return;
		}
		this.lastPosition = pos;
		this.lastTime = now;
		this.dimension = client.field_1687 != null ? client.field_1687.method_27983() : null;
		this.hinted = containsHintPhrase(lower);
		String resolved = resolvePendingName(now, name);
		if (resolved != null) {
			this.lastName = resolved;
			this.pendingName = null;
			this.pendingTime = 0L;
		} else {
			this.lastName = null;
		}
		return;
	}

	public boolean createMarker() {
		long now = System.currentTimeMillis();
		expireStale(now);
		if (!isWithinTtl(now)) {
			ChatUtil.sendMessage(class_1074.method_4662(a.a.a.a.a.e.d(773), new Object[0]));
			return false;
		}
		if (this.dimension != null && client.field_1687 != null && !this.dimension.equals(client.field_1687.method_27983())) {
			return false;
		}
		String name = resolveName();
		NamedVector item = new NamedVector(name, lastPosition.field_1352, lastPosition.field_1351, lastPosition.field_1350);
		clearActive();
		addItem(item);
		this.activeItem = item;
		this.activeExpiry = lastTime + ACTIVE_DURATION_MS;
		ChatUtil.sendMessage(class_1074.method_4662(a.a.a.a.a.e.d(774), new Object[] {name, Integer.valueOf((int) this.lastPosition.field_1352), Integer.valueOf((int) this.lastPosition.field_1351), Integer.valueOf((int) this.lastPosition.field_1350)}));
		return true;
	}

	public boolean isActive() {
		long now = System.currentTimeMillis();
		expireStale(now);
		return isWithinTtl(now);
	}

	public boolean isAvailable() {
		long now = System.currentTimeMillis();
		expireStale(now);
		return isWithinTtl(now) && this.activeItem == null;
	}

	public boolean isHinted() {
		long now = System.currentTimeMillis();
		expireStale(now);
		return isWithinTtl(now) && this.hinted && this.activeItem == null;
	}

	private void expireStale(long now) {
		if (this.activeItem != null && !this.items.contains(this.activeItem)) {
			this.activeItem = null;
			this.activeExpiry = 0L;
		}
		if (this.pendingName != null && now - this.pendingTime > NAME_TIMEOUT_MS) {
			this.pendingName = null;
			this.pendingTime = 0L;
		}
		if (this.activeExpiry > 0L && now >= this.activeExpiry) {
			reset();
			return;
		}
		if (this.lastPosition != null && this.lastTime > 0L && now - this.lastTime > ACTIVE_DURATION_MS) {
			reset();
		}
	}

	private void reset() {
		clearActive();
		this.lastPosition = null;
		this.lastName = null;
		this.lastTime = 0L;
		this.dimension = null;
		this.hinted = false;
		this.pendingName = null;
		this.pendingTime = 0L;
	}

	private void clearActive() {
		if (this.activeItem != null && this.items.contains(this.activeItem)) {
			removeItem(this.activeItem);
		}
		this.activeItem = null;
		this.activeExpiry = 0L;
	}

	private boolean isWithinTtl(long now) {
		if (this.lastPosition == null || this.lastTime <= 0L) {
			return false;
		}
		return now - this.lastTime <= ACTIVE_DURATION_MS;
	}

	private String resolveName() {
		if (this.lastName != null && !this.lastName.isBlank()) {
			return this.lastName.trim();
		}
		String translated = class_1074.method_4662(a.a.a.a.a.e.d(775), new Object[0]);
		if (translated != null && !translated.isBlank()) {
			return translated;
		}
		return a.a.a.a.a.e.d(776);
	}

	private String resolvePendingName(long now, String text) {
		if (text != null && !text.isBlank()) {
			return text.trim();
		}
		if (this.pendingName != null && !this.pendingName.isBlank() && now - this.pendingTime <= NAME_TIMEOUT_MS) {
			return this.pendingName.trim();
		}
		return null;
	}

	private String findName(String text, String lower) {
		String name = findPrefixedName(text, lower);
		if (name != null) {
			return name;
		}
		return findSuffixedName(text, lower);
	}

	private String findPrefixedName(String text, String lower) {
		Matcher matcher = prefixedNamePattern.matcher(text);
		while (matcher.find()) {
			String candidate = normalizeName(matcher.group(1));
			if (candidate.isEmpty() || !hasLetter(candidate) || isNumericOnly(candidate)) {
				continue;
			}
			String candidateLower = candidate.toLowerCase(Locale.ROOT);
			if (!hasSpecialChars(text) && !containsBlockedPhrase(lower) && !containsBlockedPhrase(candidateLower)) {
				continue;
			}
			return candidate;
		}
		return null;
	}

	private String findSuffixedName(String text, String lower) {
		Matcher matcher = suffixedNamePattern.matcher(text);
		while (matcher.find()) {
			String candidate = normalizeName(matcher.group(1));
			if (candidate.isEmpty() || !hasLetter(candidate) || isNumericOnly(candidate)) {
				continue;
			}
			String candidateLower = candidate.toLowerCase(Locale.ROOT);
			if (!hasSpecialChars(text) && !containsBlockedPhrase(lower) && !containsBlockedPhrase(candidateLower)) {
				continue;
			}
			return candidate;
		}
		return null;
	}

	private String normalizeName(String text) {
		if (text == null) {
			return a.a.a.a.a.e.d(3);
		}
		String trimmed = text.trim();
		if (trimmed.startsWith(a.a.a.a.a.e.d(160)) && trimmed.endsWith(a.a.a.a.a.e.d(162)) && trimmed.length() > 2) {
			trimmed = trimmed.substring(1, trimmed.length() - 1).trim();
		}
		return trimmed;
	}

	private boolean hasSpecialChars(String text) {
		return text.contains(a.a.a.a.a.e.d(777)) || text.indexOf('║') >= 0 || text.indexOf('╔') >= 0 || text.indexOf('╗') >= 0 || text.indexOf('╚') >= 0 || text.indexOf('╝') >= 0 || text.indexOf('═') >= 0;
	}

	private boolean hasLetter(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.isLetter(text.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	private boolean isNumericOnly(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c) || Character.isWhitespace(c) || c == '-' || c == ',' || c == ';' || c == '|' || c == '/') {
				continue;
			}
			return false;
		}
		return true;
	}

	private class_243 parseCoords(String text, String lower) {
		Matcher matcher = coordinatesPattern.matcher(text);
		if (matcher.find()) {
			return parseVector(matcher.group(1), matcher.group(2), matcher.group(3));
		}
		Matcher matcher1 = horizontalPattern.matcher(text);
		if (matcher1.find()) {
			return parseVector(matcher1.group(1), currentYText(), matcher1.group(2));
		}
		Matcher matcher2 = sparsePattern.matcher(text);
		while (matcher2.find()) {
			class_243 pos;
			if (matcher2.group(3) == null) {
				pos = parseVector(matcher2.group(1), currentYText(), matcher2.group(2));
			} else {
				pos = parseVector(matcher2.group(1), matcher2.group(2), matcher2.group(3));
			}
			if (isInWorldBounds(pos)) {
				return pos;
			}
		}
		if (!shouldParse(text, lower)) {
			return null;
		}
		Matcher matcher3 = bareTriplePattern.matcher(text);
		while (matcher3.find()) {
			class_243 pos = parseVector(matcher3.group(1), matcher3.group(2), matcher3.group(3));
			if (isInWorldBounds(pos) && !isOutOfRange(pos)) {
				return pos;
			}
		}
		ArrayList list = new ArrayList();
		Matcher matcher4 = numberPattern.matcher(text);
		while (matcher4.find()) {
			try {
				list.add(Integer.parseInt(matcher4.group()));
			} catch (NumberFormatException exception) {
			}
		}
		if (list.size() >= 3) {
			// Scans from the last three numbers backwards
			for (int i = list.size() - 3; i >= 0; i--) {
				class_243 pos = new class_243(((Integer) list.get(i)), ((Integer) list.get(i + 1)), ((Integer) list.get(i + 2)));
				if (isInWorldBounds(pos) && !isOutOfRange(pos)) {
					return pos;
				}
			}
		}
		if (list.size() == 2) {
			class_243 pos = new class_243(((Integer) list.get(0)), playerY(), ((Integer) list.get(1)));
			if (isInWorldBounds(pos) && !isOutOfRange(pos)) {
				return pos;
			}
		}
		return null;
	}

	private boolean shouldParse(String text, String lower) {
		if (containsIgnoredPhrase(lower) || hasSpecialChars(text)) {
			return true;
		}
		return coordinatesPattern.matcher(text).find() || horizontalPattern.matcher(text).find();
	}

	private boolean isRejected(String text, String lower, class_243 pos) {
		if (containsIgnoredPhrase(lower) || hasSpecialChars(text)) {
			return false;
		}
		return isOutOfRange(pos);
	}

	private boolean hasSkipKeyword(String text) {
		return text.contains(a.a.a.a.a.e.d(778)) || text.contains(a.a.a.a.a.e.d(779)) || text.contains(a.a.a.a.a.e.d(780)) || text.contains(a.a.a.a.a.e.d(781)) || text.contains(a.a.a.a.a.e.d(782)) || text.contains(a.a.a.a.a.e.d(783)) || text.contains(a.a.a.a.a.e.d(784));
	}

	private boolean hasNoiseKeyword(String text) {
		return text.contains(a.a.a.a.a.e.d(785)) || text.contains(a.a.a.a.a.e.d(786)) || text.contains(a.a.a.a.a.e.d(787)) || text.contains(a.a.a.a.a.e.d(788)) || text.contains(a.a.a.a.a.e.d(789)) || text.contains(a.a.a.a.a.e.d(790)) || text.contains(a.a.a.a.a.e.d(791)) || text.contains(a.a.a.a.a.e.d(792)) || text.contains(a.a.a.a.a.e.d(793));
	}

	// True for missing positions and for positions whose values all lie close to the origin
	private boolean isOutOfRange(class_243 pos) {
		if (pos == null) {
			return true;
		}
		double max = Math.max(Math.abs(pos.field_1352), Math.max(Math.abs(pos.field_1351), Math.abs(pos.field_1350)));
		double min = Math.min(Math.abs(pos.field_1352), Math.min(Math.abs(pos.field_1351), Math.abs(pos.field_1350)));
		return max <= 120.0d && min <= 10.0d;
	}

	private boolean containsIgnoredPhrase(String text) {
		for (String phrase : ignoredPhrases) {
			if (text.contains(phrase)) {
				return true;
			}
		}
		return false;
	}

	private String currentYText() {
		return String.valueOf((int) Math.round(playerY()));
	}

	private double playerY() {
		return client.field_1724 != null ? client.field_1724.method_23318() : 0.0d;
	}

	private class_243 parseVector(String x, String y, String z) {
		try {
			class_243 pos = new class_243(Double.parseDouble(x), Double.parseDouble(y), Double.parseDouble(z));
			return isInWorldBounds(pos) ? pos : null;
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	private boolean isInWorldBounds(class_243 pos) {
		if (pos == null) {
			return false;
		}
		int minY = client.field_1687 != null ? client.field_1687.method_31607() - 16 : -128;
		int maxY = client.field_1687 != null ? client.field_1687.method_31607() + client.field_1687.method_31605() + 64 : 512;
		return pos.field_1351 >= (double) minY && pos.field_1351 <= (double) maxY && Math.abs(pos.field_1352) <= 3.0E7d && Math.abs(pos.field_1350) <= 3.0E7d;
	}

	private boolean containsBlockedPhrase(String text) {
		for (String phrase : blockedPhrases) {
			if (text.contains(phrase)) {
				return true;
			}
		}
		return false;
	}

	private boolean containsHintPhrase(String text) {
		for (String phrase : hintPhrases) {
			if (text.contains(phrase)) {
				return true;
			}
		}
		return false;
	}

	@Generated
	public List<NamedVector> getItems() {
		return this.items;
	}
}
