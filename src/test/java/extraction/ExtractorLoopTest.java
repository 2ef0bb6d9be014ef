package extraction;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import executors.DirectExecutor;
import lazy.LazyServiceProvider;

/**
 * A pack service update that turns a session to transferring makes the controller run the
 * extraction steps (DispatchTask action 23): the chunks end up joined in the pack's final file.
 * A pack of the wrong size fails its session, which is reported to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtractorLoopTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Integer> failures = new ArrayList<>();

    private ExtractionController controller(File root) {
        SessionStore store = new SessionStore(root);
        ExtractionService service = failures::add;
        ExtractorLoop loop = new ExtractorLoop(store, new LazyServiceProvider(() -> service));
        return new ExtractionController(store, loop, new DirectExecutor());
    }

    private Intent update(int sessionId, String[] chunks, long size) {
        Intent intent = new Intent();
        intent.putExtra("session_id", sessionId);
        intent.putExtra("status", 3);
        intent.putExtra("pack_name", "emoji");
        intent.putExtra("chunk_paths", chunks);
        if (size >= 0) {
            intent.putExtra("size", size);
        }
        return intent;
    }

    private String chunk(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void transferringSessionIsExtractedIntoTheFinalPackFile() throws Exception {
        File root = folder.newFolder("packs");
        ExtractionController controller = controller(root);
        String[] chunks = {chunk("a", "hello "), chunk("b", "world")};

        controller.handle(update(7, chunks, -1));

        File pack = controller.sessionStore.finalFile("emoji");
        assertArrayEquals("hello world".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(pack.toPath()));
        assertEquals(Integer.valueOf(4), controller.sessionStore.sessionStatus.get(7));
        assertEquals(Long.valueOf(11), controller.sessionStore.packLengths.get("emoji"));
        assertTrue(controller.sessionStore.tasks.isEmpty());
        assertTrue(failures.isEmpty());

        // The same state again brings no new work.
        controller.handle(update(7, chunks, -1));
        assertTrue(controller.sessionStore.tasks.isEmpty());
    }

    @Test
    public void packOfTheWrongSizeFailsItsSessionAndIsReported() throws Exception {
        File root = folder.newFolder("packs");
        ExtractionController controller = controller(root);

        controller.handle(update(9, new String[] {chunk("c", "short")}, 99));

        assertEquals(List.of(9), failures);
        assertEquals(Integer.valueOf(5), controller.sessionStore.sessionStatus.get(9));
        assertFalse(controller.sessionStore.finalFile("emoji").exists());
        assertTrue(controller.sessionStore.tasks.isEmpty());
        assertFalse(controller.extractorLoop.looping.get());
    }
}
