/*
 * Checks that images fetched through Repository.getImage belong to the gear that asked for them.
 * It uses two gear paths in the stub service's library that both hold a file named knob.png.
 */
package com.solvevex.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvevex.CalleLio.StubService;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Gear images come from the library through the image cache, each gear's own. */
public class ImageCacheTest {

    /**
     * Turns the job callback into a blocking call. It casts the job's result to an image and waits
     * at most ten seconds.
     */
    static BufferedImage image(RepGear gear, String file) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<Object>();
        Repository.getImage(new TeaboyJob(null, null) {
            public void run() { result.complete(getResult()); }
        }, gear, file);
        return (BufferedImage) result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void twoGearWithTheSameImageNameKeepTheirOwnPictures() throws Exception {
        StubService.newUser();
        File other = new File(StubService.DATA, "library/rack/Acme/TC2");
        other.mkdirs();
        ImageIO.write(new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB), "png", new File(other, "knob.png"));
        Site site = Repository.s_activeSite;
        TeaDoc xml = new TeaDoc("Gear");
        // The TC1 image is expected to be 40 wide and the TC2 one written above is 12 wide. A
        // cache keyed only by file name would give 40 both times.
        assertEquals(40, image(new RepGear(xml, site, "rack/Acme/TC1"), "knob.png").getWidth());
        assertEquals(12, image(new RepGear(xml, site, "rack/Acme/TC2"), "knob.png").getWidth());
    }
}
