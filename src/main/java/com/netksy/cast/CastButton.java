/*
 * Work that touches the network runs on one single-thread executor, so a search, a
 * SetAVTransportURI and Play pair, and a Stop never overlap and run in the order they were
 * submitted. Results return to the UI thread, where devices is replaced; device holds the chosen
 * renderer and decides whether the dialog offers Stop. The static methods take the button as their
 * first argument and forward to instance methods for the listener and supplier objects built with
 * this. Without a media provider startCast only shows a toast, and after release() the executor
 * refuses further searches and casts.
 */
package com.netksy.cast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.valretro.juicer.view.JListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

import app.cast.bridge.CastButtonClick;
import app.cast.bridge.CastDeviceSupplier;
import app.cast.bridge.CastDialogDismissClick;
import app.cast.bridge.CastDialogRefreshClick;
import app.cast.bridge.CastDialogStopClick;
import app.cast.bridge.CastMediaUrlSupplier;
import app.cast.bridge.MediaSourceResolver;
import app.util.DialogHelper;
import app.util.UiThreadRunner;
import resources.LayoutIds;
import resources.ViewIds;

/**
 * Casts to DLNA media renderers: a click finds the renderers on the local network (SSDP), the user
 * picks one in a dialog, and it is told to play what the media provider supplies (AVTransport
 * SetAVTransportURI + Play). Local files are served to it through CastWebServerService.
 */
public class CastButton extends TextView {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    /**
     * Case-insensitive and multiline, so the header matches at the start of any line of an SSDP
     * reply.
     */
    private static final Pattern LOCATION = Pattern.compile("(?im)^LOCATION:\\s*(\\S+)");
    private static final Pattern FRIENDLY_NAME = Pattern.compile("<friendlyName>(.*?)</friendlyName>", Pattern.DOTALL);
    /**
     * The tempered "(?:(?!</service>).)*?" parts keep the service type and controlURL inside one
     * <service> element, so another service's controlURL is not picked up.
     */
    private static final Pattern CONTROL_URL = Pattern.compile("<service>(?:(?!</service>).)*?" + Pattern.quote(AV_TRANSPORT)
            + "(?:(?!</service>).)*?<controlURL>(.*?)</controlURL>", Pattern.DOTALL);
    private static final int SEARCH_MS = 3000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private Supplier mediaProvider;
    /**
     * Replaced whole after each search; its indexes match the list rows.
     */
    private List<Device> devices = new ArrayList<>();
    private Device device;
    private Dialog dialog;

    public CastButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new CastButtonClick(this));
    }

    public static void onCastButtonClick(CastButton button, View view) {
        button.showChooser();
    }

    /**
     * The media url; only called through the MediaSourceResolver, which serves local files.
     */
    public static Object supplyMediaUrl(CastButton button) {
        return button.mediaProvider.get();
    }

    /**
     * Searches the network for renderers; runs in the background.
     */
    public static Object supplyDevices(CastButton button) {
        return button.discover();
    }

    public static void onRefreshClick(CastButton button, Dialog dialog, View view) {
        button.search(dialog);
    }

    public static void onStopClick(CastButton button, Dialog dialog, View view) {
        button.stopCast();
        DialogHelper.dismissSafely(dialog);
    }

    public static void dismissDialog(Dialog dialog, View view) {
        DialogHelper.dismissSafely(dialog);
    }

    public void setMediaProvider(Supplier provider) {
        this.mediaProvider = provider;
    }

    public void showChooser() {
        dialog = DialogHelper.createCenterDialog(activity(), LayoutIds.CAST_DIALOG);
        dialog.findViewById(ViewIds.CAST_REFRESH).setOnClickListener(new CastDialogRefreshClick(this, dialog));
        View stop = dialog.findViewById(ViewIds.CAST_STOP);
        stop.setOnClickListener(new CastDialogStopClick(this, dialog));
        // Stop is shown only while a renderer is chosen; stopCast clears device, so the next
        // dialog hides it.
        stop.setVisibility(device == null ? GONE : VISIBLE);
        dialog.findViewById(ViewIds.CAST_CLOSE).setOnClickListener(new CastDialogDismissClick(dialog));
        // Kept in a local because each later showChooser call replaces the field.
        Dialog chooser = dialog;
        JListView list = dialog.findViewById(ViewIds.CAST_DEVICES);
        list.setOnListClickListener(new JListView.OnListClickListener() {
            @Override
            public void onItemClick(View view, JSONObject data, int position) {
                // Position indexes devices directly, since search builds one row per device in
                // list order.
                device = devices.get(position);
                DialogHelper.dismissSafely(chooser);
                startCast();
            }
        });
        DialogHelper.showDialog(dialog);
        search(dialog);
    }

    /**
     * Casts to the chosen renderer, or asks for one first.
     */
    public void startCast() {
        if (device == null) {
            showChooser();
            return;
        }
        // The provider is called here and again when MediaSource resolves the URL.
        if (mediaProvider == null || mediaProvider.get() == null) {
            toast("nothing to cast");
            return;
        }
        String url = new MediaSource(getContext(), new CastMediaUrlSupplier(this)).url();
        if (url == null) {
            return;
        }
        // Copied so a later stopCast or new pick does not change which renderer this task talks
        // to.
        Device target = device;
        executor.execute(() -> {
            try {
                // The URL becomes element text in the SOAP body, so it is escaped: "a?x=1&y=2" is
                // sent as "a?x=1&amp;y=2". The metadata is left empty.
                target.control("SetAVTransportURI", "<CurrentURI>" + escape(url) + "</CurrentURI><CurrentURIMetaData></CurrentURIMetaData>");
                // Play is sent only if SetAVTransportURI answered 200, because control throws
                // otherwise.
                target.control("Play", "<Speed>1</Speed>");
                toast("casting to " + target.name);
            } catch (IOException e) {
                toast("cast error: " + e.getMessage());
            }
        });
    }

    public void release() {
        DialogHelper.dismissSafely(dialog);
        dialog = null;
        executor.shutdownNow();
    }

    private Activity activity() {
        // The button must live in an Activity context, or this cast throws ClassCastException.
        return (Activity) getContext();
    }

    private void toast(String text) {
        // Posted to the UI thread because most callers run on the executor.
        UiThreadRunner.runOnUiThread(activity(), () -> Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show());
    }

    private void stopCast() {
        Device target = device;
        // Cleared before Stop is sent, so the UI forgets the renderer even when the request fails.
        device = null;
        if (target != null) {
            executor.execute(() -> {
                try {
                    target.control("Stop", "");
                } catch (IOException e) {
                    toast("cast error: " + e.getMessage());
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void search(Dialog dialog) {
        TextView status = dialog.findViewById(ViewIds.CAST_STATUS);
        status.setText("Searching...");
        CompletableFuture.supplyAsync(new CastDeviceSupplier(this), executor).thenAccept(result -> UiThreadRunner.runOnUiThread(activity(), () -> {
            devices = (List<Device>) result;
            JSONArray rows = new JSONArray();
            for (Device found : devices) {
                rows.add(JSONObject.of("text", found.name));
            }
            ((JListView) dialog.findViewById(ViewIds.CAST_DEVICES)).setData(rows, LayoutIds.CAST_DEVICE_ROW, true);
            status.setText(devices.isEmpty() ? "No device found" : "Choose a device");
        }));
    }

    /**
     * Sends an SSDP M-SEARCH for AVTransport and reads the description of each renderer that answers
     * within SEARCH_MS.
     */
    private List<Device> discover() {
        List<Device> found = new ArrayList<>();
        Set<String> locations = new HashSet<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            // MX 2 lets renderers delay their reply up to 2 seconds, inside the 3-second window;
            // ST asks only AVTransport services to answer.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: "
                    + AV_TRANSPORT + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName("239.255.255.250"), 1900));
            long end = System.currentTimeMillis() + SEARCH_MS;
            byte[] buffer = new byte[2048];
            while (System.currentTimeMillis() < end) {
                // Waits only for the time left, at least 1 ms because a timeout of 0 would block
                // without limit; with 400 ms left, receive waits at most 400 ms.
                socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Matcher matcher = LOCATION.matcher(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                // add returns false for a LOCATION already seen, so a renderer that answers
                // several times is described once.
                if (matcher.find() && locations.add(matcher.group(1))) {
                    try {
                        // A renderer whose description cannot be read or has no AVTransport is
                        // left out, and the search goes on.
                        found.add(Device.describe(matcher.group(1)));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            // A socket failure returns what was found so far, possibly an empty list.
            e.printStackTrace();
        }
        return found;
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added after it are not escaped again; "a<b&c"
        // becomes "a&lt;b&amp;c".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static final class MediaSource extends MediaSourceResolver {
        MediaSource(Context context, Supplier<String> url) {
            super(context, url);
        }

        String url() {
            return resolveUrl();
        }
    }

    /**
     * A renderer: its name and the control URL of its AVTransport service.
     */
    private static final class Device {
        String name;
        URL controlUrl;

        static Device describe(String location) throws IOException {
            String xml;
            try (InputStream in = new URL(location).openStream()) {
                xml = IOUtils.toString(in, StandardCharsets.UTF_8);
            }
            Matcher name = FRIENDLY_NAME.matcher(xml);
            Matcher service = CONTROL_URL.matcher(xml);
            if (!service.find()) {
                throw new IOException("no AVTransport at " + location);
            }
            Device device = new Device();
            // The first friendlyName in the description wins, and the location stands in when
            // there is none.
            device.name = name.find() ? name.group(1).trim() : location;
            // Resolved against the description's URL, so a relative "/ctl" keeps the description's
            // host and port.
            device.controlUrl = new URL(new URL(location), service.group(1).trim());
            return device;
        }

        void control(String action, String arguments) throws IOException {
            // Every action targets instance 0, with its arguments placed between InstanceID and
            // the closing action tag.
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                    + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + AV_TRANSPORT
                    + "\"><InstanceID>0</InstanceID>" + arguments + "</u:" + action + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) controlUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
            connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + action + "\"");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status but 200 fails the action, a SOAP fault included, and the message carries
            // the code.
            if (connection.getResponseCode() != 200) {
                throw new IOException(action + ": HTTP " + connection.getResponseCode());
            }
            connection.getInputStream().close();
        }
    }
}
