// Stand-in for a mod loader's Mixin bootstrap: boots Mixin, adds the mod's config, weaves every loaded class.
package host.agent;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Runs as a Java agent before main: points Mixin at the host service, boots it with the mod's
 * config, steps to the DEFAULT phase and weaves each class first loaded outside the skipped
 * packages; failures halt the JVM with status 70.
 */
public final class MixinAgent implements ClassFileTransformer {
    public static final String CONFIG = "cobblemonnestsdens.mixins.json";
    private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/asm/", "com/google/", "host/agent/"};

    private final IMixinTransformer transformer;

    private MixinAgent(IMixinTransformer transformer) {
        this.transformer = transformer;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            // The Mixin jar lists services for other launchers; name ours so they are never tried.
            System.setProperty("mixin.service", HostMixinService.class.getName());
            if (ClassLoader.getSystemResource(CONFIG) == null) {
                throw new IllegalStateException(CONFIG + " is not on the class path");
            }
            MixinBootstrap.init();
            Mixins.addConfiguration(CONFIG);
            HostMixinService service = HostMixinService.instance();
            service.gotoPhase(Phase.INIT);
            service.gotoPhase(Phase.DEFAULT);
            instrumentation.addTransformer(new MixinAgent(service.createTransformer()));
        } catch (Throwable failure) {
            fail("Mixin bootstrap failed", failure);
        }
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (name == null || loader == null || redefined != null) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (name.startsWith(prefix)) {
                return null;
            }
        }
        try {
            String className = name.replace('/', '.');
            byte[] woven;
            synchronized (this) {
                woven = transformer.transformClassBytes(className, className, bytes);
            }
            return woven == bytes ? null : woven;
        } catch (Throwable failure) {
            // The JVM would swallow this and load the class unmixed: stop instead.
            fail("Mixin could not weave " + name, failure);
            return null;
        }
    }

    private static void fail(String message, Throwable failure) {
        System.err.println("[MixinAgent] " + message + "; halting the JVM.");
        failure.printStackTrace();
        System.err.flush();
        Runtime.getRuntime().halt(70);
    }
}
