/*
 * Builds an input dialog with two text fields and a three-choice option group, pre-filled from a
 * server entry. On confirm it writes the edits back into that same entry and passes it to the
 * parent through saveServer. A blank address blocks confirmation, and a blank label falls back to
 * the address.
 */
package ru.seltaro.crystallvisual.gui;

import net.minecraft.class_642;

import strings.StringDecoder;

public final class ServerEditScreen extends InputDialogScreen {

    private final class_642 serverData;
    private final boolean adding;
    private final OptionGroup difficultyButton;

    ServerEditScreen(ServerListScreen parent, class_642 serverData, boolean adding) {
        super(parent, adding ? StringDecoder.decode(3592) : StringDecoder.decode(3593), adding ? StringDecoder.decode(3545) : StringDecoder.decode(3485), false);
        this.serverData = serverData;
        this.adding = adding;

        // The order matters: canConfirm reads index 0 as the label and index 1 as the address.
        inputFields.add(new InputField(StringDecoder.decode(3594), StringDecoder.decode(3519), serverData.field_3752));
        inputFields.add(new InputField(StringDecoder.decode(3595), StringDecoder.decode(3581), serverData.field_3761));

        difficultyButton = new OptionGroup(
                StringDecoder.decode(3596),
                indexOfDifficulty(serverData.method_2990()),
                StringDecoder.decode(3597),
                StringDecoder.decode(3598),
                StringDecoder.decode(3599)
        );
        optionGroups.add(difficultyButton);
    }

    /**
     * Its order must match the three option labels, because the selected index reads straight into
     * this array.
     */
    private static final class_642.class_643[] difficulties = {
            class_642.class_643.field_3764,
            class_642.class_643.field_3767,
            class_642.class_643.field_3768
    };

    private static int indexOfDifficulty(class_642.class_643 difficulty) {
        for (int i = 0; i < difficulties.length; i++) {
            if (difficulties[i] == difficulty) return i;
        }
        // A value not in the array falls back to index 1, the middle choice.
        return 1;
    }

    @Override
    protected boolean canConfirm() {
        String label = inputFields.get(0).text.trim();
        String address = inputFields.get(1).text.trim();
        if (address.isEmpty()) return false;
        serverData.field_3752 = label.isEmpty() ? address : label;
        serverData.field_3761 = address;
        serverData.method_2995(difficulties[difficultyButton.selected]);
        parent.saveServer(serverData, adding);
        return true;
    }
}
