package gateway;

/**
 * Test equipment, not phone code: starts the gateway stand-in (port 8090, the sample site from
 * stubs/site) and then the browser in MicroEmulator's phone window, with the application
 * properties of stubs/gateway/gateway.jad (Gateway-URL: http://127.0.0.1:8090/) and the JSR-75 file
 * system (--impl org.microemu.cldc.file.FileSystem, for downloads and the file manager) and a camera
 * (supports.video.capture, served by the camera stand-in). Arguments are
 * passed on to the emulator (e.g. --device, --rms). Run from the project directory:
 * mvn -q compile exec:exec.
 */
public final class Launch {
    public static void main(String[] args) throws Exception {
        Gateway.main(new String[] { "8090", "stubs/site" });
        // JSR-135's property, which the emulator does not set: the camera stand-in
        // (stubs/javax/microedition/media/Manager.java) serves capture://
        System.setProperty("supports.video.capture", "true");
        String[] emu = new String[args.length + 7];
        System.arraycopy(args, 0, emu, 0, args.length);
        emu[args.length] = "--propertiesjad";
        emu[args.length + 1] = "stubs/gateway/gateway.jad";
        emu[args.length + 2] = "--appclassloader";
        emu[args.length + 3] = "system";
        emu[args.length + 4] = "--impl";
        emu[args.length + 5] = "org.microemu.cldc.file.FileSystem";
        emu[args.length + 6] = "cn.uc.application.app.WebClient";
        String main = System.getProperty("launch.headless") != null ? "org.microemu.app.Headless" : "org.microemu.app.Main";
        Class.forName(main).getMethod("main", new Class[] { String[].class }).invoke(null, new Object[] { emu });
    }
}
