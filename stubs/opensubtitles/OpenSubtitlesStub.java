package opensubtitles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import fi.iki.elonen.NanoHTTPD;

/**
 * STAND-IN for OpenSubtitles (https://api.opensubtitles.org/xml-rpc), a server that can't be had here.
 * It speaks the part of its XML-RPC API that SubtitleDownloader calls through opensub4j (LogIn,
 * SearchSubtitles with sublanguageid and query, LogOut) and serves each result zipped at its
 * ZipDownloadLink. It searches a folder laid out as folder/language code/subtitle file: a file matches
 * when it lies in the asked language's folder and its name holds every word of the query (any case).
 * The app uses it when the system property "opensubtitles.url" holds its endpoint (getEndpoint()).
 * Run it with `java opensubtitles.OpenSubtitlesStub folder` or start it from a test with start(folder).
 */
public final class OpenSubtitlesStub extends NanoHTTPD {
    private final File folder;

    private OpenSubtitlesStub(File folder) {
        super("127.0.0.1", 0);
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        OpenSubtitlesStub server = start(new File(args[0]));
        System.out.println("OpenSubtitles stand-in at " + server.getEndpoint());
        Thread.currentThread().join();
    }

    public static OpenSubtitlesStub start(File folder) throws IOException {
        OpenSubtitlesStub server = new OpenSubtitlesStub(folder);
        server.start(5000, true);
        return server;
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + getListeningPort() + "/xml-rpc";
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            if (session.getUri().startsWith("/download/")) {
                File file = files().get(Integer.parseInt(session.getUri().substring("/download/".length())) - 1);
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream out = new ZipOutputStream(zip)) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
                return newFixedLengthResponse(Response.Status.OK, "application/zip", new ByteArrayInputStream(zip.toByteArray()), zip.size());
            }
            byte[] body = new byte[Integer.parseInt(session.getHeaders().get("content-length"))];
            new DataInputStream(session.getInputStream()).readFully(body);
            Document call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
            String method = call.getElementsByTagName("methodName").item(0).getTextContent().trim();
            Map<String, String> members = new HashMap<>();
            NodeList list = call.getElementsByTagName("member");
            for (int i = 0; i < list.getLength(); i++) {
                Element member = (Element) list.item(i);
                members.put(member.getElementsByTagName("name").item(0).getTextContent().trim(),
                        member.getElementsByTagName("value").item(0).getTextContent().trim());
            }
            String result;
            if (method.equals("LogIn")) {
                // LogIn returns this token whatever user name and password arrive, while the real
                // service answers bad credentials with a status other than 200 OK.
                result = member("token", string("stand-in-token")) + member("status", string("200 OK"));
            } else if (method.equals("SearchSubtitles")) {
                result = member("data", "<array><data>" + search(members.get("sublanguageid"), members.get("query")) + "</data></array>")
                        + member("status", string("200 OK"));
            } else {
                // LogOut and every other method just get 200 OK. A search reads only the members
                // named sublanguageid and query, while the real API can also match on moviehash,
                // moviebytesize and imdbid.
                result = member("status", string("200 OK"));
            }
            return newFixedLengthResponse(Response.Status.OK, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><methodResponse><params><param>"
                    + "<value><struct>" + result + "</struct></value></param></params></methodResponse>");
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private String search(String language, String query) {
        StringBuilder found = new StringBuilder();
        List<File> files = files();
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            String name = file.getName().toLowerCase();
            // The language must equal a folder name exactly. The real API takes a comma-separated
            // list of language ids and treats "all" as any language.
            boolean matches = file.getParentFile().getName().equals(language) && query != null;
            for (String word : matches ? query.toLowerCase().split("[^\\p{L}\\p{N}]+") : new String[0]) {
                matches &= name.contains(word);
            }
            if (matches) {
                String id = String.valueOf(i + 1);
                // Each result has only these fields, with both IDs taken from the file's place in
                // the sorted list, while the real service returns many more fields per subtitle.
                found.append("<value><struct>").append(member("IDSubtitle", string(id))).append(member("IDSubtitleFile", string(id)))
                        .append(member("SubFileName", string(file.getName())))
                        .append(member("SubFormat", string(name.substring(name.lastIndexOf('.') + 1))))
                        .append(member("SubLanguageID", string(language))).append(member("LanguageName", string(language)))
                        .append(member("SubSize", string(String.valueOf(file.length())))).append(member("SubDownloadsCnt", string("0")))
                        .append(member("ZipDownloadLink", string("http://127.0.0.1:" + getListeningPort() + "/download/" + id)))
                        .append("</struct></value>");
            }
        }
        return found.toString();
    }

    /** Every subtitle file, in a fixed order: a file's id is its place here, from 1. */
    private List<File> files() {
        List<File> files = new ArrayList<>();
        for (File language : folder.listFiles(File::isDirectory)) {
            files.addAll(Arrays.asList(language.listFiles(File::isFile)));
        }
        files.sort(null);
        return files;
    }

    private static String member(String name, String value) {
        return "<member><name>" + name + "</name><value>" + value + "</value></member>";
    }

    private static String string(String text) {
        return "<string>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</string>";
    }
}
