package net.talnolio.cobblemonnestsdens.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Small glint shown around a lured den portal core. It keeps the speed the server spread gave it,
 * rises slightly, slows down and fades out; its sprite follows its age through the type's sprite
 * set.
 */
public class DenPortalGlintParticle extends TextureSheetParticle {
    private final SpriteSet sprites;

    protected DenPortalGlintParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        // The super constructor adds its own random motion; the glint keeps the server's speed.
        this.xd = xSpeed;
        this.yd = ySpeed;
        this.zd = zSpeed;
        this.sprites = sprites;
        // Negative gravity makes the glint drift upwards instead of falling.
        this.gravity = -0.1F;
        // The speed is multiplied by this each tick, so after ten ticks about 0.35 of the starting
        // speed is left.
        this.friction = 0.9F;
        // Lifetime is 16 to 27 ticks, since nextInt(12) gives 0 to 11.
        this.lifetime = 16 + this.random.nextInt(12);
        // The size is 0.06 up to just under 0.11.
        this.quadSize = 0.06F + this.random.nextFloat() * 0.05F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        // Once super.tick has removed the particle at the end of its lifetime, alpha and sprite
        // are left alone.
        if (this.isAlive()) {
            // Fades linearly, so the glint is fully gone at the end of its lifetime.
            this.setAlpha(1.0F - (float) this.age / (float) this.lifetime);
            this.setSpriteFromAge(this.sprites);
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * One provider per glint particle type; each is handed that type's own sprite set.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new DenPortalGlintParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, this.sprites);
        }
    }
}
