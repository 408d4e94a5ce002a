/*
 * Manages one GPS point, kept by the manager from getGpsManager() and identified only by its x and
 * z integers, which a Size holds as width and height. The bare command shows a help card. The add
 * literal accepts either two integers or the addArgument word, and the word form reads the
 * player's block position through addCurrentPosition. Remove needs coordinates equal to the stored
 * point before it calls clearMarkers(), while clear calls clearMarkers() whenever the manager is
 * not empty. Every path other than the bare command reports through sendFeedback, and every path
 * returns 1.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_2338;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.TextComponents;
import ru.seltaro.crystallvisual.hud2.Size;

import strings.StringDecoder;

/**
 * Chat command that sets, removes and clears a GPS point. Every check compares against the single
 * Size returned by getFirstMarker(), which may be null.
 */
public class GpsCommand extends Command {

    /**
     * Only commands is passed to the superclass. helpCommand and helpArgument serve as the names
     * of the x and z integer arguments, and addArgument is a literal word.
     */
    private static final String commands = StringDecoder.decode(284);
    private static final String helpCommand = StringDecoder.decode(285);
    private static final String helpArgument = StringDecoder.decode(286);
    private static final String addArgument = StringDecoder.decode(287);

    private static final String titleKey = StringDecoder.decode(292);

    /**
     * Kept in step with the example list HelpCommand stores under index 284.
     */
    private static final List<String> examples = List.of(
            StringDecoder.decode(297),
            StringDecoder.decode(288),
            StringDecoder.decode(298),
            StringDecoder.decode(293)
    );

    /**
     * Создаёт команду gps.
     */
    public GpsCommand() {
        super(commands);
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        builder.executes(context -> {
            TextComponents.sendListMessage(HelpCommand.getTitle(getName()), class_1074.method_4662(titleKey), getAliases(), examples);
            return 1;
        });

        builder.then(literal(StringDecoder.decode(219))
                .then(requiredArgument(helpCommand, IntegerArgumentType.integer())
                        .then(requiredArgument(helpArgument, IntegerArgumentType.integer())
                                .executes(context -> {
                                    // x comes from the argument named helpCommand and z from the
                                    // one named helpArgument. Swapping the names would swap the
                                    // axes stored in Size.
                                    int x = context.getArgument(helpCommand, Integer.class);
                                    int z = context.getArgument(helpArgument, Integer.class);
                                    Size currentPoint = CrystallVisual.getInstance().getGpsManager().getFirstMarker();
                                    // Equal x and z give the 0xF59E0B notice and skip addMarker. Any
                                    // other point, or no point at all, is replaced via addMarker(new
                                    // Size(x, z)).
                                    if (currentPoint != null && currentPoint.getWidth() == x && currentPoint.getHeight() == z) {
                                        sendFeedback("gps add " + x + " " + z, class_1074.method_4662(StringDecoder.decode(290), x, z), 16096779);
                                    } else {
                                        CrystallVisual.getInstance().getGpsManager().addMarker(new Size(x, z));
                                        sendFeedback("gps add " + x + " " + z, class_1074.method_4662(StringDecoder.decode(291), x, z), 9741240);
                                    }

                                    return 1;
                                })
                        )
                )
        );

        // Brigadier merges a second node with the same literal name into the first. This adds the
        // addArgument branch next to the integer x argument rather than replacing it.
        builder.then(literal(StringDecoder.decode(219))
                .then(literal(addArgument)
                        .executes(context -> addCurrentPosition())
                )
        );

        builder.then(literal(StringDecoder.decode(221))
                .then(requiredArgument(helpCommand, IntegerArgumentType.integer())
                        .then(requiredArgument(helpArgument, IntegerArgumentType.integer())
                                .executes(context -> {
                                    int x = context.getArgument(helpCommand, Integer.class);
                                    int z = context.getArgument(helpArgument, Integer.class);
                                    // isEmpty() is checked before getFirstMarker(). When it is true, message 289 is
                                    // sent whatever x and z were given, and nothing is compared.
                                    if (CrystallVisual.getInstance().getGpsManager().isEmpty()) {
                                        sendFeedback("gps remove " + x + " " + z, class_1074.method_4662(StringDecoder.decode(289)), 9741240);
                                        return 1;
                                    }
                                    Size currentPoint = CrystallVisual.getInstance().getGpsManager().getFirstMarker();
                                    // clearMarkers() is called only when the given x and z equal the current
                                    // point. A null point or a mismatch sends the 0xF87171 notice
                                    // instead.
                                    if (currentPoint == null || currentPoint.getWidth() != x || currentPoint.getHeight() != z) {
                                        // With a stored point at (10, 20), "remove 10 21" takes
                                        // this branch and leaves the point in place.
                                        sendFeedback("gps remove " + x + " " + z, class_1074.method_4662(StringDecoder.decode(296), x, z), 16281969);
                                    } else {
                                        CrystallVisual.getInstance().getGpsManager().clearMarkers();
                                        sendFeedback("gps remove " + x + " " + z, class_1074.method_4662(StringDecoder.decode(295), x, z), 9741240);
                                    }
                                    return 1;
                                })
                        )
                )
        );

        // Takes no coordinates, so unlike remove it does not need to know which point is stored.
        builder.then(literal(StringDecoder.decode(272))
                .executes(context -> {
                    // clearMarkers() runs only when isEmpty() is false. Otherwise message 289 is shown, the same
                    // one the remove branch uses.
                    if (!CrystallVisual.getInstance().getGpsManager().isEmpty()) {
                        CrystallVisual.getInstance().getGpsManager().clearMarkers();
                        sendFeedback(StringDecoder.decode(293), class_1074.method_4662(StringDecoder.decode(294)), 9741240);
                    }
                    else {
                        sendFeedback(StringDecoder.decode(293), class_1074.method_4662(StringDecoder.decode(289)), 9741240);
                    }
                    return 1;
                })
        );
    }

    /**
     * Returns 1 on every path, including the case where there is no player.
     */
    private int addCurrentPosition() {
        // With no player object there is no position to read, so this sends message 289, the same
        // key used when the GPS state is empty.
        if (mc.field_1724 == null) {
            sendFeedback(StringDecoder.decode(288), class_1074.method_4662(StringDecoder.decode(289)), 9741240);
            return 1;
        }

        // Only x and z are read from pos and stored in the new Size.
        class_2338 pos = mc.field_1724.method_24515();
        int x = pos.method_10263();
        int z = pos.method_10260();

        Size currentPoint = CrystallVisual.getInstance().getGpsManager().getFirstMarker();
        // Same duplicate rule as the coordinate form: matching x and z leave the point unchanged
        // and skip addMarker.
        if (currentPoint != null && currentPoint.getWidth() == x && currentPoint.getHeight() == z) {
            // The early return keeps the stored point and skips addMarker. Running the command
            // twice on the same block gives this notice the second time.
            sendFeedback(StringDecoder.decode(288), class_1074.method_4662(StringDecoder.decode(290), x, z), 16096779);
            return 1;
        }

        CrystallVisual.getInstance().getGpsManager().addMarker(new Size(x, z));
        sendFeedback(StringDecoder.decode(288), class_1074.method_4662(StringDecoder.decode(291), x, z), 9741240);
        return 1;
    }

    /**
     * The heading comes from this class's titleKey (index 292), which HelpCommand also uses as the
     * description key under index 284.
     */
    private void sendFeedback(String command, String description, int color) {
        TextComponents.sendDetailedMessage(command, class_1074.method_4662(titleKey), description, color);
    }
}
