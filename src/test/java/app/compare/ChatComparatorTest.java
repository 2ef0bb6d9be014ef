package app.compare;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.rensator.android.library.model.Attachment;
import com.rensator.android.library.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.model.ChatType;
import app.model.SortOrder;

/**
 * Search results are grouped by kind (threads before contacts before attachments), each group
 * newest first, so the section headers of the result list are not repeated.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatComparatorTest {

    private static Chat chat(String subject, ChatType type, long time) {
        Chat chat = new Chat();
        chat.setSubject(subject);
        chat.setType(type);
        chat.setLastMessage(new Date(time));
        return chat;
    }

    @Test
    public void resultsAreGroupedByKindAndNewestFirst() {
        Attachment file = new Attachment();
        file.setName("a.pdf");
        file.setDate(new Date(5000));
        Chat oldThread = chat("old", ChatType.GROUP, 1000);
        Chat newThread = chat("new", ChatType.GROUP, 3000);
        Chat contact = chat("contact", ChatType.CONTACT, 9000);

        List<Object> results = new ArrayList<>();
        results.add(file);
        results.add(contact);
        results.add(oldThread);
        results.add(newThread);
        Collections.sort(results, new ChatComparator(SortOrder.RESULT_TYPE, SortOrder.DATE_DESCENDING));

        assertEquals(newThread, results.get(0));
        assertEquals(oldThread, results.get(1));
        assertEquals(contact, results.get(2));
        assertEquals(file, results.get(3));
    }
}
