package ru.seltaro.crystallvisual.config;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import meteordevelopment.orbit.EventHandler;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.api.access.ClientAccess;
import ru.seltaro.crystallvisual.api.events.GuiRenderState;
import ru.seltaro.crystallvisual.hud2.Notification;
import ru.seltaro.crystallvisual.model.Module;

public class NotificationManager implements ClientAccess {
    private static final float topOffset = 58.0f;
    private static final float rowSpacing = 17.0f;
    private final List<Notification> notifications = new ArrayList<>();
    public NotificationManager() {
        CrystallVisual.getInstance().getEventHandler().subscribe(this);
    }
    public void add(final Notification notificationRenderer) {
        this.notifications.add(notificationRenderer);
    }

    @EventHandler
    public void onHudRender(final GuiRenderState hudRenderEvent) {
        if (Module.isNotInWorld() || CrystallVisual.getInstance().isPanic()) {
            return;
        }
        if (notifications.isEmpty()) {
            return;
        }
        // Only the oldest entry is dropped per render call, so 13 entries shrink to 12, then 11,
        // then 10 over three frames.
        if (notifications.size() > 10) {
            notifications.removeFirst();
        }
        // Finished entries are pruned after the cap is applied, so the cap can remove an
        // unfinished entry while finished ones still fill the list.
        notifications.removeIf(Notification::isFinished);
        final ArrayList<Notification> list = Lists.newArrayList(notifications);
        final float baseY = client.method_22683().method_4502() - topOffset;

        // The newest notification sits at baseY, older ones stack upwards.
        for (int i = 0; i < list.size(); i++) {
            // With three entries, index 0 draws at baseY − 34, index 1 at baseY − 17 and index 2
            // at baseY.
            int reversedIndex = list.size() - 1 - i;
            list.get(i).render(hudRenderEvent, baseY - (reversedIndex * rowSpacing));
        }
    }
}
