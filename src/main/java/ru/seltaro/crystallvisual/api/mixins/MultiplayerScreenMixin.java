/*
 * Keeps every server from ServerRegistry present in the multiplayer server list and moved to its
 * top in registry order. Screen init runs a forced refresh, and tick then runs unforced refreshes
 * on a countdown. Each refresh first appends missing registry servers, then skips further work
 * when the list size and a hash of its head both match the values stored last time. When protected
 * entries are out of place, the backing list is rewritten in place through IServerList, after
 * which field_3043.method_20125 is called with field_3040 and field_3040.method_2987 follows. The
 * three @Unique buffers are created once per screen and cleared on each use.
 */
package ru.seltaro.crystallvisual.api.mixins;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.class_4267;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_641;
import net.minecraft.class_642;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.seltaro.crystallvisual.api.mixins.accessors.IServerList;
import ru.seltaro.crystallvisual.util2.ServerRegistry;

@Mixin(class_500.class)
public class MultiplayerScreenMixin {
    @Shadow
    protected class_4267 field_3043;
    @Shadow
    private class_641 field_3040;

    /**
     * With the counter reset to 10, ten ticks only decrement it and the eleventh runs
     * refreshProtectedServers(false), so unforced checks happen once every 11 ticks.
     */
    private static final int ORDER_CHECK_INTERVAL = 10;

    @Unique
    private List<class_642> crystallvisual$protectedBuffer;
    @Unique
    private List<class_642> crystallvisual$orderedProtected;
    @Unique
    private List<class_642> crystallvisual$otherBuffer;

    private int crystallvisual$ticksUntilReorderCheck = 0;
    /**
     * These hold the size and head hash after the previous refresh and are what unforced refreshes
     * compare against.
     */
    private int lastServerListSize = 0;
    private int lastProtectedHash = 0;


    @Inject(method = "<init>", at = @At("RETURN"))
    private void crystallvisual$initServerBuffers(class_437 parent, CallbackInfo ci) {
        // moveProtectedToTop and orderProtectedServers clear these lists without a null check, so
        // they must exist before init triggers the first refresh.
        crystallvisual$protectedBuffer = new ArrayList<>();
        crystallvisual$orderedProtected = new ArrayList<>();
        crystallvisual$otherBuffer = new ArrayList<>();
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        // Forced so the list is rearranged and method_20125 and method_2987 run even if size and
        // hash match values stored on an earlier init of this screen.
        refreshProtectedServers(true);
        crystallvisual$ticksUntilReorderCheck = ORDER_CHECK_INTERVAL;
    }

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        if (crystallvisual$ticksUntilReorderCheck > 0) {
            crystallvisual$ticksUntilReorderCheck--;
            return;
        }

        crystallvisual$ticksUntilReorderCheck = ORDER_CHECK_INTERVAL;
        refreshProtectedServers(false);
    }

    private void refreshProtectedServers(boolean forceRefresh) {
        // Missing servers are appended before counting, so serverCount already includes them.
        ensureProtectedServersExist();

        int serverCount = this.field_3040.method_2984();
        int hash = computeProtectedHeaderHash();

        if (!forceRefresh && serverCount == lastServerListSize && hash == lastProtectedHash) {
            return;
        }

        boolean reordered = moveProtectedToTop();
        // A size change alone also triggers the calls below, e.g. when ensureProtectedServersExist
        // appended a server while the order at the top was already right.
        if (forceRefresh || reordered || serverCount != lastServerListSize) {
            this.field_3043.method_20125(this.field_3040);
            this.field_3040.method_2987();
        }

        // Read again after the move so the next unforced check compares against the rearranged
        // list.
        lastServerListSize = this.field_3040.method_2984();
        lastProtectedHash = computeProtectedHeaderHash();
    }
    private void ensureProtectedServersExist() {
        // Addresses are compared lower-cased with Locale.ROOT, so entries differing only in case
        // count as one; list entries with a null address are ignored.
        Set<String> existingAddresses = new HashSet<>();
        for (int i = 0; i < this.field_3040.method_2984(); i++) {
            class_642 info = this.field_3040.method_2982(i);
            if (info == null || info.field_3761 == null) {
                continue;
            }
            existingAddresses.add(info.field_3761.toLowerCase(Locale.ROOT));
        }

        for (class_642 info : ServerRegistry.getServers()) {
            // Set.add returns false for an address already seen, which also skips a second
            // registry entry sharing an address with an earlier one.
            if (!existingAddresses.add(info.field_3761.toLowerCase(Locale.ROOT))) {
                continue;
            }
            this.field_3040.method_2988(info, false);
        }
    }
    private boolean moveProtectedToTop() {
        // The accessor's list is edited directly below, so clearing and refilling it changes
        // field_3040's entries.
        List<class_642> backingServers = getBackingServers();
        if (backingServers == null || backingServers.isEmpty()) {
            return false;
        }

        crystallvisual$protectedBuffer.clear();
        crystallvisual$otherBuffer.clear();
        // Partitioning keeps the relative order within each group; the other group is later
        // appended unchanged.
        for (class_642 info : backingServers) {
            if (ServerRegistry.containsServer(info)) {
                crystallvisual$protectedBuffer.add(info);
            } else {
                crystallvisual$otherBuffer.add(info);
            }
        }

        if (crystallvisual$protectedBuffer.isEmpty()) {
            return false;
        }

        List<class_642> ordered = orderProtectedServers();
        if (ordered.isEmpty()) {
            return false;
        }

        // Only the first ordered.size() positions are compared, by identity; e.g. with protected A
        // and B already at indexes 0 and 1, nothing is rewritten however the remaining entries are
        // ordered.
        boolean alreadyOrdered = true;
        for (int i = 0; i < ordered.size(); i++) {
            if (backingServers.size() <= i || backingServers.get(i) != ordered.get(i)) {
                alreadyOrdered = false;
                break;
            }
        }
        if (alreadyOrdered) {
            return false;
        }

        // Result: protected servers in registry order first, then every other server in its
        // previous order.
        backingServers.clear();
        backingServers.addAll(ordered);
        backingServers.addAll(crystallvisual$otherBuffer);
        return true;
    }

    private List<class_642> orderProtectedServers() {
        crystallvisual$orderedProtected.clear();
        if (crystallvisual$protectedBuffer.isEmpty()) {
            return crystallvisual$orderedProtected;
        }
        // Registry order wins: each registry server is matched by exact, case-sensitive address
        // against the protected buffer, unlike the lower-cased check in
        // ensureProtectedServersExist.
        for (class_642 preferred : ServerRegistry.getServers()) {
            class_642 match = findByAddress(preferred.field_3761);
            if (match != null) {
                crystallvisual$orderedProtected.add(match);
            }
        }
        // Protected entries that no registry address matched are appended in their list order, so
        // none are dropped.
        for (class_642 info : crystallvisual$protectedBuffer) {
            if (!crystallvisual$orderedProtected.contains(info)) {
                crystallvisual$orderedProtected.add(info);
            }
        }

        return crystallvisual$orderedProtected;
    }

    private class_642 findByAddress(String address) {
        if (address == null) {
            return null;
        }
        for (class_642 info : crystallvisual$protectedBuffer) {
            // Returns the first buffered entry with an equal address.
            if (address.equals(info.field_3761)) {
                return info;
            }
        }
        return null;
    }

    private int computeProtectedHeaderHash() {
        // Only the first min(registry count, list size) entries are hashed, then the total size is
        // mixed in; e.g. registry 2 and list 5 give 31 * (31 * (31 * 1 + h0) + h1) + 5.
        int count = Math.min(ServerRegistry.getServerCount(), this.field_3040.method_2984());
        int hash = 1;
        for (int i = 0; i < count; i++) {
            hash = 31 * hash + MultiplayerScreenMixin.hashServer(this.field_3040.method_2982(i));
        }
        return 31 * hash + this.field_3040.method_2984();
    }

    private static int hashServer(class_642 info) {
        // Null entries contribute 0 instead of failing.
        if (info == null) {
            return 0;
        }
        return Objects.hash(info.field_3761, info.field_3752);
    }

    private List<class_642> getBackingServers() {
        return ((IServerList) this.field_3040).crystallvisual$getServers();
    }

}
