// Stand-in for the install4j installer: runs the named actions in order on one installation directory.
// Usage: Installer <installationDirectory> [-Vname=value | -Vname:Long|Integer|Boolean=value | -Cname=value | -windows | Action]...
// -V sets an installer variable (a String unless typed), -C a compiler variable; -windows lets the actions
// see Windows as their operating system; an Action without a package is one of com.peldatec.installer.custom.install4j.
package com.install4j.host;

import com.install4j.api.actions.InstallAction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Installer {

    public static void main(String[] args) throws Exception {
        Map<String, Object> variables = new HashMap<>();
        Map<String, String> compilerVariables = new HashMap<>();
        List<String> actions = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String[] nameValue = args[i].substring(2).split("=", 2);
            if (args[i].startsWith("-C")) {
                compilerVariables.put(nameValue[0], nameValue[1]);
            } else if (args[i].startsWith("-V")) {
                String[] nameType = nameValue[0].split(":");
                String type = nameType.length > 1 ? nameType[1] : "String";
                variables.put(nameType[0], switch (type) {
                    case "Long" -> Long.valueOf(nameValue[1]);
                    case "Integer" -> Integer.valueOf(nameValue[1]);
                    case "Boolean" -> Boolean.valueOf(nameValue[1]);
                    default -> nameValue[1];
                });
            } else if (args[i].equals("-windows")) {
                poseAsWindows();
            } else {
                actions.add(args[i].contains(".") ? args[i] : "com.peldatec.installer.custom.install4j." + args[i]);
            }
        }

        HostContext context = new HostContext(new File(args[0]), variables, compilerVariables);
        for (String name : actions) {
            InstallAction action = (InstallAction) Class.forName(name).getDeclaredConstructor().newInstance();
            action.init(context);
            boolean result = action.install(context);
            System.out.println(name.substring(name.lastIndexOf('.') + 1) + ": " + result);
            if (!result) {
                // Exits at the first failing action without calling rollback on the ones before
                // it, which install4j's installer does for actions that support rollback.
                System.exit(1);
            }
        }
    }

    // commons-lang3's SystemUtils reads os.name once, when it loads: it loads under a Windows name,
    // which is put back at once, since Java's process launcher reads it too.
    public static void poseAsWindows() throws ClassNotFoundException {
        String osName = System.getProperty("os.name");
        System.setProperty("os.name", "Windows 10");
        Class.forName("org.apache.commons.lang3.SystemUtils");
        System.setProperty("os.name", osName);
    }
}
