/*
 * Dialog with a single address field. It keeps the last entered address in a static field across
 * openings, mirrors that address into the client options, and asks the parent list screen to
 * connect to it.
 */
package ru.seltaro.crystallvisual.gui;

import net.minecraft.class_310;

import strings.StringDecoder;

public final class ServerAddressScreen extends InputDialogScreen {

    private static String savedAddress = StringDecoder.decode(3);

    ServerAddressScreen(ServerListScreen multiplayerScreen) {
        super(multiplayerScreen, StringDecoder.decode(3578), StringDecoder.decode(3579), false);
        // An empty remembered value is refilled from the options' field_1864, but only when that
        // value is non-null.
        if (savedAddress.isEmpty()) {
            String lastIp = class_310.method_1551().field_1690.field_1864;
            if (lastIp != null) savedAddress = lastIp;
        }
        inputFields.add(new InputField(StringDecoder.decode(3580), StringDecoder.decode(3581), savedAddress));
    }

    @Override
    protected boolean canConfirm() {
        String text = inputFields.get(0).text.trim();
        // Blank input after trimming is ignored. Otherwise the address is saved and passed to
        // connectTo; the result is false in both cases.
        if (text.isEmpty()) return false;
        saveAddress(text);
        parent.connectTo(text);
        return false;
    }

    @Override
    protected void close() {
        String text = inputFields.get(0).text.trim();
        saveAddress(text);
        super.close();
    }

    /**
     * Always updates the static copy, even with an empty string. It writes the options and calls
     * method_1640 only for a non-empty address that differs from the stored one, so unchanged
     * addresses cause no save.
     */
    private static void saveAddress(String address) {
        savedAddress = address;
        class_310 client = class_310.method_1551();
        if (!address.isEmpty() && !address.equals(client.field_1690.field_1864)) {
            client.field_1690.field_1864 = address;
            client.field_1690.method_1640();
        }
    }
}
