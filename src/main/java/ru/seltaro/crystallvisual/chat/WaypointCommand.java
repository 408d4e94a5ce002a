/*
 * Builds a chat command tree for named waypoints kept by the waypoint manager. With no argument it
 * prints usage lines; its sub-literals add a waypoint at given or current coordinates, remove one
 * by label, list them all, or clear them. Before adding, findItem is checked so that a label
 * already present is refused rather than duplicated, and removal looks the label up the same way
 * before calling removeItem. Listing sorts a copy of the manager's items before rendering it, and
 * every reply goes through sendFeedback, which attaches the shared title and an accent value.
 */
package ru.seltaro.crystallvisual.chat;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1074;
import net.minecraft.class_2172;
import net.minecraft.class_2338;
import net.minecraft.class_5250;

import ru.seltaro.crystallvisual.CrystallVisual;
import ru.seltaro.crystallvisual.chat2.NamedVector;
import ru.seltaro.crystallvisual.chat2.TextComponents;

import strings.StringDecoder;

public class WaypointCommand extends Command {
    private static final String TITLE_KEY = StringDecoder.decode(320);
    /**
     * Shown by the bare command through sendListMessage, alongside this command's aliases.
     */
    private static final List<String> USAGE_LINES = List.of(StringDecoder.decode(321), StringDecoder.decode(322), StringDecoder.decode(323), StringDecoder.decode(324), StringDecoder.decode(325));

    public WaypointCommand() {
        super(StringDecoder.decode(318), StringDecoder.decode(390));
    }

    @Override
    public void configure(LiteralArgumentBuilder<class_2172> builder) {
        // Registers every branch on the builder. Every executes path returns 1, and each outcome,
        // including a refusal or an empty manager, reaches the user only as chat feedback.
        builder
                .executes(ctx -> {
                    TextComponents.sendListMessage(HelpCommand.getTitle(this.getName()), class_1074.method_4662(StringDecoder.decode(320), new Object[0]), this.getAliases(), USAGE_LINES);
                    return 1;
                })
                .then(this.literal(StringDecoder.decode(219))
                        .then(this.requiredArgument(StringDecoder.decode(343), StringArgumentType.string())
                                .then(this.requiredArgument(StringDecoder.decode(285), IntegerArgumentType.integer())
                                        .then(this.requiredArgument(StringDecoder.decode(391), IntegerArgumentType.integer())
                                                .then(this.requiredArgument(StringDecoder.decode(286), IntegerArgumentType.integer())
                                                .executes(ctx -> {
                                                    String name = (String)ctx.getArgument(StringDecoder.decode(343), String.class);
                                                    int x = (Integer)ctx.getArgument(StringDecoder.decode(285), Integer.class);
                                                    int y = (Integer)ctx.getArgument(StringDecoder.decode(391), Integer.class);
                                                    int z = (Integer)ctx.getArgument(StringDecoder.decode(286), Integer.class);
                                                    // findItem decides whether a label is taken;
                                                    // whatever matching rule it applies also governs
                                                    // duplicates here and in addHere.
                                                    boolean taken = CrystallVisual.getInstance().getWaypointManager().findItem(name) != null;
                                                    if (!taken) {
                                                        CrystallVisual.getInstance().getWaypointManager().addItem(new NamedVector(name, x, y, z));
                                                        // The message is formatted with the name and the
                                                        // three coordinates, in the order x, y, z.
                                                        this.sendFeedback("way add " + name + " " + x + " " + y + " " + z, class_1074.method_4662(StringDecoder.decode(393), new Object[]{name, x, y, z}), 9741240);
                                                    } else {
                                                        // A label that is already taken gets its own accent.
                                                        // Nothing is added, and the existing waypoint is
                                                        // left untouched.
                                                        this.sendFeedback("way add " + name + " " + x + " " + y + " " + z, class_1074.method_4662(StringDecoder.decode(394), new Object[]{name}), 16096779);
                                                    }
                                                    return 1;
                                                })
                                        )))
                                .then(this.literal(StringDecoder.decode(287))
                                        .executes(ctx -> this.addHere((String)ctx.getArgument(StringDecoder.decode(343), String.class)))
                                )
                        )
                )
                .then(this.literal(StringDecoder.decode(221))
                        .then(this.requiredArgument(StringDecoder.decode(343), StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    // An empty manager short-circuits with the same message key
                                    // that the list, clear and addHere branches use for their
                                    // empty or absent case.
                                    if (CrystallVisual.getInstance().getWaypointManager().isEmpty()) {
                                        this.sendFeedback("way remove " + (String)ctx.getArgument(StringDecoder.decode(343), String.class), class_1074.method_4662(StringDecoder.decode(392), new Object[0]), 9741240);
                                        return 1;
                                    }
                                    String label = (String)ctx.getArgument(StringDecoder.decode(343), String.class);
                                    NamedVector waypoint = CrystallVisual.getInstance().getWaypointManager().findItem(label);
                                    // A null from findItem means no waypoint has that label, which
                                    // gets a failure accent instead of a removal.
                                    if (waypoint != null) {
                                        CrystallVisual.getInstance().getWaypointManager().removeItem(waypoint);
                                        this.sendFeedback("way remove " + label, class_1074.method_4662(StringDecoder.decode(397), new Object[]{label}), 9741240);
                                    } else {
                                        this.sendFeedback("way remove " + label, class_1074.method_4662(StringDecoder.decode(398), new Object[]{label}), 16281969);
                                    }
                                    return 1;
                                })
                        )
                )
                .then(this.literal(StringDecoder.decode(222))
                        .executes(ctx -> {
                            if (CrystallVisual.getInstance().getWaypointManager().isEmpty()) {
                                this.sendFeedback(StringDecoder.decode(324), class_1074.method_4662(StringDecoder.decode(392), new Object[0]), 9741240);
                                return 1;
                            }
                            // Copying into a new ArrayList means the sort below reorders only this
                            // local list, not the manager's own collection.
                            ArrayList<NamedVector> waypoints = new ArrayList<NamedVector>(CrystallVisual.getInstance().getWaypointManager().getItems());
                            // Labels are compared ignoring case, so "beta" and "Alpha" are listed
                            // as "Alpha", "beta".
                            waypoints.sort(Comparator.comparing(NamedVector::getLabel, String::compareToIgnoreCase));
                            String commandPrefix = CrystallVisual.getInstance().getCommandManager().getPrefix();
                            class_5250 root = TextComponents.createCommandMessage(StringDecoder.decode(324), class_1074.method_4662(StringDecoder.decode(320), new Object[0]));
                            TextComponents.appendComponent(root, TextComponents.createLabeledMessage(class_1074.method_4662(StringDecoder.decode(226), new Object[0]), String.valueOf(waypoints.size())));
                            for (NamedVector waypoint : waypoints) {
                                // Each offset is cast to int. If a getter returns a fractional
                                // value, the cast drops the fraction toward zero, so -3.5 would
                                // show as -3.
                                String coords = String.format(StringDecoder.decode(396), (int)waypoint.getOffsetX(), (int)waypoint.getOffsetY(), (int)waypoint.getOffsetZ());
                                class_5250 line = TextComponents.createInfoMessage(waypoint.getLabel(), coords);
                                // The remove hint carries the label unquoted, which the greedy
                                // remove argument accepts as-is.
                                line.method_10852(TextComponents.createHelpMessage(commandPrefix + "way remove " + waypoint.getLabel()));
                                TextComponents.appendComponent(root, line);
                            }
                            ChatUtil.sendText(root);
                            return 1;
                        })
                )
                .then(this.literal(StringDecoder.decode(272))
                        .executes(ctx -> {
                            // clearItems is called only when the manager has items; otherwise the
                            // empty-state message is sent.
                            if (!CrystallVisual.getInstance().getWaypointManager().isEmpty()) {
                                CrystallVisual.getInstance().getWaypointManager().clearItems();
                                this.sendFeedback(StringDecoder.decode(325), class_1074.method_4662(StringDecoder.decode(395), new Object[0]), 9741240);
                            } else {
                                this.sendFeedback(StringDecoder.decode(325), class_1074.method_4662(StringDecoder.decode(392), new Object[0]), 9741240);
                            }
                            return 1;
                        })
                );
    }

    /**
     * When client.field_1724 is null, the method replies with the empty-state key and returns
     * early, so method_24515 is never called on null. Otherwise it reads the block position's
     * three components and adds the waypoint like the explicit coordinate branch.
     */
    private int addHere(String name) {
        if (client.field_1724 == null) {
            this.sendFeedback("way add " + name + " me", class_1074.method_4662(StringDecoder.decode(392), new Object[0]), 9741240);
            return 1;
        }
        class_2338 pos = client.field_1724.method_24515();
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        // This uses the same duplicate check and the same success and taken messages as the branch
        // with typed coordinates, so both ways of adding behave alike.
        boolean taken = CrystallVisual.getInstance().getWaypointManager().findItem(name) != null;
        if (!taken) {
            CrystallVisual.getInstance().getWaypointManager().addItem(new NamedVector(name, x, y, z));
            this.sendFeedback("way add " + name + " me", class_1074.method_4662(StringDecoder.decode(393), new Object[]{name, x, y, z}), 9741240);
        } else {
            this.sendFeedback("way add " + name + " me", class_1074.method_4662(StringDecoder.decode(394), new Object[]{name}), 16096779);
        }
        return 1;
    }

    /**
     * Every waypoint reply shares one title fetched through class_1074.method_4662 with no
     * arguments. The command parameter is only echo text, and accent marks the outcome.
     */
    private void sendFeedback(String command, String text, int accent) {
        TextComponents.sendDetailedMessage(command, class_1074.method_4662(StringDecoder.decode(320), new Object[0]), text, accent);
    }
}
