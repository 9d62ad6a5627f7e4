package devices;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD;

/**
 * STAND-IN for a cast receiver (a DLNA/UPnP media renderer, i.e. a TV on the local network), which
 * can't be had here. It answers SSDP searches on 239.255.255.250:1900 so that CastButton's chooser
 * finds it, serves a device description with an AVTransport service, and on SetAVTransportURI + Play
 * fetches the given URL with an HTTP GET (reading it through, as a player would), on Stop stops.
 * Run it with `java devices.CastReceiverStub [name]` or start it from a test with start(name).
 */
public final class CastReceiverStub extends NanoHTTPD {
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

    public final String name;
    public volatile String uri;
    public volatile String state = "STOPPED";
    public volatile long bytesFetched;
    private MulticastSocket ssdp;

    private CastReceiverStub(String name) {
        super(0);
        this.name = name;
    }

    public static void main(String[] args) throws Exception {
        CastReceiverStub receiver = start(args.length > 0 ? args[0] : "Cast receiver (stand-in)");
        System.out.println(receiver.name + " on port " + receiver.getListeningPort());
        Thread.currentThread().join();
    }

    public static CastReceiverStub start(String name) throws IOException {
        CastReceiverStub receiver = new CastReceiverStub(name);
        receiver.start(5000, true);
        receiver.ssdp = new MulticastSocket(1900);
        receiver.ssdp.joinGroup(InetAddress.getByName("239.255.255.250"));
        Thread thread = new Thread(receiver::answerSearches, "ssdp");
        thread.setDaemon(true);
        thread.start();
        return receiver;
    }

    @Override
    public void stop() {
        ssdp.close();
        super.stop();
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                // A real UPnP renderer also answers searches for its device type
                // (urn:schemas-upnp-org:device:MediaRenderer:1) and for upnp:rootdevice, after a
                // random delay of up to MX seconds. This one answers only searches naming
                // AVTransport or ssdp:all, and replies at once.
                if (!request.startsWith("M-SEARCH") || !(request.contains(AV_TRANSPORT) || request.contains("ssdp:all"))) {
                    continue;
                }
                // the address this machine uses to reach the searcher
                String host;
                try (DatagramSocket probe = new DatagramSocket()) {
                    probe.connect(packet.getSocketAddress());
                    host = probe.getLocalAddress().getHostAddress();
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://" + host + ":" + getListeningPort()
                        + "/description.xml\r\nST: " + AV_TRANSPORT + "\r\nUSN: uuid:cast-receiver-stub::" + AV_TRANSPORT + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!ssdp.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        if ("/description.xml".equals(session.getUri())) {
            // This description holds only the device type, the friendly name and one service with
            // its control URL. A real UPnP description also carries a UDN, manufacturer, model
            // name and each service's SCPD and event URLs.
            return newFixedLengthResponse(Response.Status.OK, "text/xml", "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                    + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + name + "</friendlyName>"
                    + "<serviceList><service><serviceType>" + AV_TRANSPORT + "</serviceType><controlURL>/control</controlURL></service>"
                    + "</serviceList></device></root>");
        }
        if (!"/control".equals(session.getUri()) || session.getMethod() != Method.POST) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        String body = files.get("postData");
        String action = String.valueOf(session.getHeaders().get("soapaction")).replaceAll(".*#|\"", "");
        switch (action) {
            case "SetAVTransportURI":
                Matcher matcher = Pattern.compile("<CurrentURI>(.*?)</CurrentURI>", Pattern.DOTALL).matcher(body);
                uri = matcher.find() ? matcher.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
                break;
            case "Play":
                state = "PLAYING";
                String playing = uri;
                new Thread(() -> fetch(playing), "cast-fetch").start();
                break;
            case "Stop":
                state = "STOPPED";
                break;
            default:
                // A real UPnP device answers an unknown action with a SOAP fault carrying error
                // 401 (Invalid Action). Here the answer is HTTP 500 with plain text, and that
                // covers required AVTransport actions such as GetTransportInfo, which this
                // receiver does not handle.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/xml", "unknown action " + action);
        }
        System.out.println(name + ": " + action + " " + uri);
        return newFixedLengthResponse(Response.Status.OK, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><u:" + action + "Response xmlns:u=\"" + AV_TRANSPORT + "\"/></s:Body></s:Envelope>");
    }

    /**
     * Like a player it tries a few times: the app starts its local server and registers a local file just
     * after handing out its URL.
     */
    private void fetch(String url) {
        bytesFetched = 0;
        try {
            HttpURLConnection connection;
            for (int attempt = 1; ; attempt++) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    if (connection.getResponseCode() != 404 || attempt == 10) break;
                } catch (ConnectException e) {
                    if (attempt == 10) throw e;
                }
                Thread.sleep(300);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; "PLAYING".equals(state) && url.equals(uri) && (n = in.read(buffer)) != -1; ) {
                    bytesFetched += n;
                }
            }
            System.out.println(name + ": fetched " + bytesFetched + " bytes of " + url + " (HTTP " + connection.getResponseCode() + ")");
        } catch (IOException | InterruptedException e) {
            System.out.println(name + ": cannot fetch " + url + ": " + e);
        }
    }
}
