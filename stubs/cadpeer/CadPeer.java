package cadpeer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the CAD program's link add-on, which cannot be had. It connects to the link socket
 * of the checker started with -ac (port 17010 on this machine) and sends, in the message form
 * that ArchiCadMessageCompiler reads, what the add-on sends when a model is opened, imported
 * (one storey and one wall with its extrusion) and closed. Replies are not awaited.
 * Usage: CadPeer [port [model path]]
 */
public final class CadPeer {

    private CadPeer() {
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 17010;
        String path = quote(args.length > 1 ? args[1] : "model.pln");
        String[] messages = {
            "REGISTER(\"CadPeer\", \"21.0\");",
            "MODEL_OPENED(" + path + ");",
            "CHECK_MODELS(" + path + ", \"\");",
            "START(\"model\", " + path + ");",
            "ELEMENTS(1);",
            "STOREY(\"BS0\", 0, \"Ground floor\", 0.0);",
            "WALL(\"W1\", 1L, \"Wall 1\", \"Concrete\", \"0\", 0, 0.0, 3000.0, 200.0, 2.4E9, 4000.0,"
                + " 0.0, 0.0, 0.0, [<0, 0, 0>, <4000, 0, 0>]);",
            "EXTRUSION([<0, 0, 0>, <0, 0, 3000>],"
                + " [[<0, 0, 0>, <4000, 0, 0>, <4000, 200, 0>, <0, 200, 0>, <0, 0, 0>]], [],"
                + " [\"W1\", {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}]);",
            "LAYER(\"Walls\", [\"W1\"]);",
            "END();",
            "MODEL_CLOSED(" + path + ");",
        };
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            OutputStream out = socket.getOutputStream();
            for (String message : messages) {
                out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
            }
            out.flush();
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
