package app.emoji;

import android.database.sqlite.SQLiteOpenHelper;

import helpers.ListHelpers;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the emoji codes grouped by category. buildCategories builds the lists entirely in memory
 * from literals and makes no database calls.
 */
public final class EmojiCatalog extends SQLiteOpenHelper {
    /**
     * Null until buildCategories has run. Keys are category names, and each value is an ArrayList
     * of code strings in the order they were added. Iterating a HashMap does not follow the order
     * the categories are built in. Callers that need a fixed category order must supply that order
     * themselves.
     */
    public HashMap categories;

    /**
     * Each call replaces categories with a new map and rebuilds all eight lists from these
     * literals. A caller holding the previous map, or one of its lists, keeps the old objects and
     * does not see the new ones. The method reads no input and does not depend on data. It always
     * ends with the keys "activity", "nature", "objects", "flags", "travel", "people", "symbols"
     * and "food". In total, 1589 codes are passed across the eight lists.
     */
    public final void buildCategories() {
        System.currentTimeMillis();
        this.categories = new HashMap<>();
        ArrayList activity = new ArrayList<>();
        // Every code is lowercase hexadecimal with no prefix. A sequence of several code points is
        // written as its parts joined by "_", as in "1f3cb_2640". Anything compared against these
        // strings must use the same form, because "1F3C0" or "1f3c0 " would not equal "1f3c0".
        activity.add("26bd");
        activity.add("1f3c0");
        activity.add("1f3c8");
        activity.add("26be");
        activity.add("1f94e");
        // List position follows insertion order. The five single adds above fill entries 0 to 4,
        // and the codes in this call come next. Moving a line therefore moves its codes within the
        // category. Nothing here checks for repeats, so a code listed twice would appear twice.
        ListHelpers.addFour(activity, "1f3be", "1f3d0", "1f3c9", "1f3b1");
        ListHelpers.addFour(activity, "1f3d3", "1f3f8", "1f945", "1f3d2");
        ListHelpers.addFour(activity, "1f3d1", "1f3cf", "1f94d", "26f3");
        ListHelpers.addFour(activity, "1f94f", "1f3f9", "1f3a3", "1f94a");
        ListHelpers.addFour(activity, "1f94b", "1f3bd", "1f6f9", "26f8");
        ListHelpers.addFour(activity, "1f94c", "1f6f7", "1f3bf", "26f7");
        // A sequence with a suffix part is its own entry. It sits next to its one-part form but
        // does not replace it: "1f3cb" and "1f3cb_2640" are two separate entries.
        ListHelpers.addFour(activity, "1f3c2", "1f3cb", "1f3cb_2640", "1f93c_2640");
        ListHelpers.addFour(activity, "1f93c_2642", "1f938_2640", "1f938_2642", "26f9");
        ListHelpers.addFour(activity, "26f9_2640", "1f93a", "1f93e_2640", "1f93e_2642");
        ListHelpers.addFour(activity, "1f3cc", "1f3cc_2640", "1f3c7", "1f9d8_2640");
        ListHelpers.addFour(activity, "1f9d8_2642", "1f3c4", "1f3c4_2640", "1f3ca");
        ListHelpers.addFour(activity, "1f3ca_2640", "1f93d_2640", "1f93d_2642", "1f6a3");
        ListHelpers.addFour(activity, "1f6a3_2640", "1f9d7_2640", "1f9d7_2642", "1f6b5");
        ListHelpers.addFour(activity, "1f6b5_2640", "1f6b4", "1f6b4_2640", "1f3c6");
        ListHelpers.addFour(activity, "1f947", "1f948", "1f949", "1f3c5");
        ListHelpers.addFour(activity, "1f396", "1f3f5", "1f397", "1f3ab");
        ListHelpers.addFour(activity, "1f39f", "1f3aa", "1f939_2640", "1f939_2642");
        ListHelpers.addFour(activity, "1f3ad", "1f3a8", "1f3ac", "1f3a4");
        ListHelpers.addFour(activity, "1f3a7", "1f3bc", "1f3b9", "1f941");
        ListHelpers.addFour(activity, "1f3b7", "1f3ba", "1f3b8", "1f3bb");
        ListHelpers.addFour(activity, "1f3b2", "1f3af", "1f3b3", "1f3ae");
        // This single add ends the activity list at 90 codes: 5 single adds, 21 groups of four and
        // this one. The list is complete here because the next statement stores it under
        // "activity".
        activity.add("1f3b0");
        // Stores the finished list under its key and starts the next one with the two given codes
        ArrayList nature = ListHelpers.putAndStartNext(this.categories, "activity", activity, "1f436", "1f431");
        // Counting the two codes it was started with, this list receives 177 codes: 2 + 43 × 4 +
        // 3.
        ListHelpers.addFour(nature, "1f42d", "1f439", "1f430", "1f98a");
        ListHelpers.addFour(nature, "1f99d", "1f43b", "1f43c", "1f998");
        ListHelpers.addFour(nature, "1f9a1", "1f428", "1f42f", "1f981");
        ListHelpers.addFour(nature, "1f42e", "1f437", "1f43d", "1f438");
        ListHelpers.addFour(nature, "1f435", "1f648", "1f649", "1f64a");
        ListHelpers.addFour(nature, "1f412", "1f414", "1f427", "1f426");
        ListHelpers.addFour(nature, "1f424", "1f423", "1f425", "1f986");
        ListHelpers.addFour(nature, "1f9a2", "1f985", "1f989", "1f99c");
        ListHelpers.addFour(nature, "1f99a", "1f987", "1f43a", "1f417");
        ListHelpers.addFour(nature, "1f434", "1f984", "1f41d", "1f41b");
        ListHelpers.addFour(nature, "1f98b", "1f40c", "1f41a", "1f41e");
        ListHelpers.addFour(nature, "1f41c", "1f997", "1f577", "1f578");
        ListHelpers.addFour(nature, "1f982", "1f99f", "1f9a0", "1f422");
        ListHelpers.addFour(nature, "1f40d", "1f98e", "1f996", "1f995");
        ListHelpers.addFour(nature, "1f419", "1f991", "1f990", "1f980");
        ListHelpers.addFour(nature, "1f99e", "1f421", "1f420", "1f41f");
        ListHelpers.addFour(nature, "1f42c", "1f433", "1f40b", "1f988");
        ListHelpers.addFour(nature, "1f40a", "1f405", "1f406", "1f993");
        ListHelpers.addFour(nature, "1f98d", "1f418", "1f98f", "1f99b");
        ListHelpers.addFour(nature, "1f42a", "1f42b", "1f992", "1f999");
        ListHelpers.addFour(nature, "1f403", "1f402", "1f404", "1f40e");
        ListHelpers.addFour(nature, "1f416", "1f40f", "1f411", "1f410");
        ListHelpers.addFour(nature, "1f98c", "1f415", "1f429", "1f408");
        ListHelpers.addFour(nature, "1f413", "1f983", "1f54a", "1f407");
        ListHelpers.addFour(nature, "1f401", "1f400", "1f43f", "1f994");
        ListHelpers.addFour(nature, "1f43e", "1f409", "1f432", "1f335");
        ListHelpers.addFour(nature, "1f384", "1f332", "1f333", "1f334");
        ListHelpers.addFour(nature, "1f331", "1f33f", "2618", "1f340");
        ListHelpers.addFour(nature, "1f38d", "1f38b", "1f343", "1f342");
        ListHelpers.addFour(nature, "1f341", "1f344", "1f33e", "1f490");
        ListHelpers.addFour(nature, "1f337", "1f339", "1f940", "1f33a");
        ListHelpers.addFour(nature, "1f338", "1f33c", "1f33b", "1f31e");
        ListHelpers.addFour(nature, "1f31d", "1f31b", "1f31c", "1f31a");
        ListHelpers.addFour(nature, "1f315", "1f316", "1f317", "1f318");
        ListHelpers.addFour(nature, "1f311", "1f312", "1f313", "1f314");
        ListHelpers.addFour(nature, "1f319", "1f30e", "1f30d", "1f30f");
        ListHelpers.addFour(nature, "1f4ab", "2b50", "1f31f", "2728");
        ListHelpers.addFour(nature, "26a1", "2604", "1f4a5", "1f525");
        ListHelpers.addFour(nature, "1f32a", "1f308", "2600", "1f324");
        ListHelpers.addFour(nature, "26c5", "1f325", "2601", "1f326");
        ListHelpers.addFour(nature, "1f327", "26c8", "1f329", "1f328");
        ListHelpers.addFour(nature, "2744", "2603", "26c4", "1f32c");
        ListHelpers.addFour(nature, "1f4a8", "1f4a7", "1f4a6", "2614");
        ListHelpers.addThree(nature, "2602", "1f30a", "1f32b");
        // The key passed to putAndStartNext names the list being stored, not the list it returns.
        // This call files the finished list under "nature" and hands back the list that becomes
        // "objects", already holding "231a" and "1f4f1". To insert a category between two others,
        // split the chain at one of these calls so each key still meets its own list.
        ArrayList objects = ListHelpers.putAndStartNext(this.categories, "nature", nature, "231a", "1f4f1");
        // Counting the two starting codes, this list receives 197 codes: 2 + 48 × 4 + 3.
        ListHelpers.addFour(objects, "1f4f2", "1f4bb", "2328", "1f5a5");
        ListHelpers.addFour(objects, "1f5a8", "1f5b1", "1f5b2", "1f579");
        ListHelpers.addFour(objects, "265f", "1f9e9", "1f5dc", "1f4bd");
        ListHelpers.addFour(objects, "1f4be", "1f4bf", "1f4c0", "1f4fc");
        ListHelpers.addFour(objects, "1f4f7", "1f4f8", "1f4f9", "1f3a5");
        ListHelpers.addFour(objects, "1f4fd", "1f39e", "1f4de", "260e");
        ListHelpers.addFour(objects, "1f4df", "1f4e0", "1f4fa", "1f4fb");
        ListHelpers.addFour(objects, "1f399", "1f39a", "1f39b", "23f1");
        ListHelpers.addFour(objects, "23f2", "23f0", "1f570", "231b");
        ListHelpers.addFour(objects, "23f3", "1f4e1", "1f9ed", "1f50b");
        ListHelpers.addFour(objects, "1f50c", "1f9f2", "1f4a1", "1f526");
        ListHelpers.addFour(objects, "1f56f", "1f9ef", "1f5d1", "1f6e2");
        ListHelpers.addFour(objects, "1f4b8", "1f4b5", "1f4b4", "1f4b6");
        ListHelpers.addFour(objects, "1f4b7", "1f4b0", "1f4b3", "1f48e");
        ListHelpers.addFour(objects, "1f9ff", "1f9f1", "2696", "1f9f0");
        ListHelpers.addFour(objects, "1f527", "1f528", "2692", "1f6e0");
        ListHelpers.addFour(objects, "26cf", "1f529", "2699", "26d3");
        ListHelpers.addFour(objects, "1f52b", "1f4a3", "1f52a", "1f5e1");
        ListHelpers.addFour(objects, "2694", "1f6e1", "1f6ac", "26b0");
        ListHelpers.addFour(objects, "26b1", "1f3fa", "1f52e", "1f4ff");
        ListHelpers.addFour(objects, "1f488", "2697", "1f9ea", "1f9eb");
        ListHelpers.addFour(objects, "1f9ec", "1f9ee", "1f52d", "1f52c");
        ListHelpers.addFour(objects, "1f573", "1f48a", "1f489", "1f321");
        ListHelpers.addFour(objects, "1f6bd", "1f6b0", "1f6bf", "1f6c1");
        ListHelpers.addFour(objects, "1f6c0", "1f9f9", "1f9fa", "1f9fb");
        ListHelpers.addFour(objects, "1f9fc", "1f9fd", "1f9f4", "1f9f5");
        ListHelpers.addFour(objects, "1f9f6", "1f6ce", "1f511", "1f5dd");
        ListHelpers.addFour(objects, "1f6aa", "1f6cb", "1f6cf", "1f6cc");
        ListHelpers.addFour(objects, "1f9f8", "1f5bc", "1f6cd", "1f6d2");
        ListHelpers.addFour(objects, "1f381", "1f388", "1f38f", "1f380");
        ListHelpers.addFour(objects, "1f38a", "1f389", "1f38e", "1f3ee");
        ListHelpers.addFour(objects, "1f390", "1f9e7", "2709", "1f4e9");
        ListHelpers.addFour(objects, "1f4e8", "1f4e7", "1f48c", "1f4e5");
        ListHelpers.addFour(objects, "1f4e4", "1f4e6", "1f3f7", "1f4ea");
        ListHelpers.addFour(objects, "1f4eb", "1f4ec", "1f4ed", "1f4ee");
        ListHelpers.addFour(objects, "1f4ef", "1f4dc", "1f4c3", "1f4c4");
        ListHelpers.addFour(objects, "1f9fe", "1f4d1", "1f4ca", "1f4c8");
        ListHelpers.addFour(objects, "1f4c9", "1f5d2", "1f5d3", "1f4c6");
        ListHelpers.addFour(objects, "1f4c5", "1f4c7", "1f5c3", "1f5f3");
        ListHelpers.addFour(objects, "1f5c4", "1f4cb", "1f4c1", "1f4c2");
        ListHelpers.addFour(objects, "1f5c2", "1f5de", "1f4f0", "1f4d3");
        ListHelpers.addFour(objects, "1f4d4", "1f4d2", "1f4d5", "1f4d7");
        ListHelpers.addFour(objects, "1f4d8", "1f4d9", "1f4da", "1f4d6");
        ListHelpers.addFour(objects, "1f516", "1f517", "1f4ce", "1f587");
        ListHelpers.addFour(objects, "1f4d0", "1f4cf", "1f9f7", "1f4cc");
        ListHelpers.addFour(objects, "1f4cd", "2702", "1f58a", "1f58b");
        ListHelpers.addFour(objects, "2712", "1f58c", "1f58d", "1f4dd");
        ListHelpers.addFour(objects, "270f", "1f50d", "1f50e", "1f50f");
        ListHelpers.addThree(objects, "1f510", "1f512", "1f513");
        ArrayList flags = ListHelpers.putAndStartNext(this.categories, "objects", objects, "1f3f3", "1f3f4");
        ListHelpers.addFour(flags, "1f3c1", "1f6a9", "1f3f3_1f308", "1f3f4_2620");
        ListHelpers.addFour(flags, "1f1e6_1f1eb", "1f1e6_1f1fd", "1f1e6_1f1f1", "1f1e9_1f1ff");
        ListHelpers.addFour(flags, "1f1e6_1f1f8", "1f1e6_1f1e9", "1f1e6_1f1f4", "1f1e6_1f1ee");
        ListHelpers.addFour(flags, "1f1e6_1f1f6", "1f1e6_1f1ec", "1f1e6_1f1f7", "1f1e6_1f1f2");
        ListHelpers.addFour(flags, "1f1e6_1f1fc", "1f1e6_1f1fa", "1f1e6_1f1f9", "1f1e6_1f1ff");
        ListHelpers.addFour(flags, "1f1e7_1f1f8", "1f1e7_1f1ed", "1f1e7_1f1e9", "1f1e7_1f1e7");
        ListHelpers.addFour(flags, "1f1e7_1f1fe", "1f1e7_1f1ea", "1f1e7_1f1ff", "1f1e7_1f1ef");
        ListHelpers.addFour(flags, "1f1e7_1f1f2", "1f1e7_1f1f9", "1f1e7_1f1f4", "1f1e7_1f1e6");
        ListHelpers.addFour(flags, "1f1e7_1f1fc", "1f1e7_1f1f7", "1f1ee_1f1f4", "1f1fb_1f1ec");
        ListHelpers.addFour(flags, "1f1e7_1f1f3", "1f1e7_1f1ec", "1f1e7_1f1eb", "1f1e7_1f1ee");
        ListHelpers.addFour(flags, "1f1f0_1f1ed", "1f1e8_1f1f2", "1f1e8_1f1e6", "1f1ee_1f1e8");
        ListHelpers.addFour(flags, "1f1e8_1f1fb", "1f1e7_1f1f6", "1f1f0_1f1fe", "1f1e8_1f1eb");
        ListHelpers.addFour(flags, "1f1f9_1f1e9", "1f1e8_1f1f1", "1f1e8_1f1f3", "1f1e8_1f1fd");
        ListHelpers.addFour(flags, "1f1e8_1f1e8", "1f1e8_1f1f4", "1f1f0_1f1f2", "1f1e8_1f1ec");
        ListHelpers.addFour(flags, "1f1e8_1f1e9", "1f1e8_1f1f0", "1f1e8_1f1f7", "1f1e8_1f1ee");
        ListHelpers.addFour(flags, "1f1ed_1f1f7", "1f1e8_1f1fa", "1f1e8_1f1fc", "1f1e8_1f1fe");
        ListHelpers.addFour(flags, "1f1e8_1f1ff", "1f1e9_1f1f0", "1f1e9_1f1ef", "1f1e9_1f1f2");
        ListHelpers.addFour(flags, "1f1e9_1f1f4", "1f1ea_1f1e8", "1f1ea_1f1ec", "1f1f8_1f1fb");
        ListHelpers.addFour(flags, "1f1ec_1f1f6", "1f1ea_1f1f7", "1f1ea_1f1ea", "1f1ea_1f1f9");
        ListHelpers.addFour(flags, "1f1ea_1f1fa", "1f1eb_1f1f0", "1f1eb_1f1f4", "1f1eb_1f1ef");
        ListHelpers.addFour(flags, "1f1eb_1f1ee", "1f1eb_1f1f7", "1f1ec_1f1eb", "1f1f5_1f1eb");
        ListHelpers.addFour(flags, "1f1f9_1f1eb", "1f1ec_1f1e6", "1f1ec_1f1f2", "1f1ec_1f1ea");
        ListHelpers.addFour(flags, "1f1e9_1f1ea", "1f1ec_1f1ed", "1f1ec_1f1ee", "1f1ec_1f1f7");
        ListHelpers.addFour(flags, "1f1ec_1f1f1", "1f1ec_1f1e9", "1f1ec_1f1f5", "1f1ec_1f1fa");
        ListHelpers.addFour(flags, "1f1ec_1f1f9", "1f1ec_1f1ec", "1f1ec_1f1f3", "1f1ec_1f1fc");
        ListHelpers.addFour(flags, "1f1ec_1f1fe", "1f1ed_1f1f9", "1f1ed_1f1f3", "1f1ed_1f1f0");
        ListHelpers.addFour(flags, "1f1ed_1f1fa", "1f1ee_1f1f8", "1f1ee_1f1f3", "1f1ee_1f1e9");
        ListHelpers.addFour(flags, "1f1ee_1f1f7", "1f1ee_1f1f6", "1f1ee_1f1ea", "1f1ee_1f1f2");
        ListHelpers.addFour(flags, "1f1ee_1f1f1", "1f1ee_1f1f9", "1f1ef_1f1f2", "1f1ef_1f1f5");
        ListHelpers.addFour(flags, "1f38c", "1f1ef_1f1ea", "1f1ef_1f1f4", "1f1f0_1f1ff");
        ListHelpers.addFour(flags, "1f1f0_1f1ea", "1f1f0_1f1ee", "1f1fd_1f1f0", "1f1f0_1f1fc");
        ListHelpers.addFour(flags, "1f1f0_1f1ec", "1f1f1_1f1e6", "1f1f1_1f1fb", "1f1f1_1f1e7");
        ListHelpers.addFour(flags, "1f1f1_1f1f8", "1f1f1_1f1f7", "1f1f1_1f1fe", "1f1f1_1f1ee");
        ListHelpers.addFour(flags, "1f1f1_1f1f9", "1f1f1_1f1fa", "1f1f2_1f1f4", "1f1f2_1f1f0");
        ListHelpers.addFour(flags, "1f1f2_1f1ec", "1f1f2_1f1fc", "1f1f2_1f1fe", "1f1f2_1f1fb");
        ListHelpers.addFour(flags, "1f1f2_1f1f1", "1f1f2_1f1f9", "1f1f2_1f1ed", "1f1f2_1f1f6");
        ListHelpers.addFour(flags, "1f1f2_1f1f7", "1f1f2_1f1fa", "1f1fe_1f1f9", "1f1f2_1f1fd");
        ListHelpers.addFour(flags, "1f1eb_1f1f2", "1f1f2_1f1e9", "1f1f2_1f1e8", "1f1f2_1f1f3");
        ListHelpers.addFour(flags, "1f1f2_1f1ea", "1f1f2_1f1f8", "1f1f2_1f1e6", "1f1f2_1f1ff");
        ListHelpers.addFour(flags, "1f1f2_1f1f2", "1f1f3_1f1e6", "1f1f3_1f1f7", "1f1f3_1f1f5");
        ListHelpers.addFour(flags, "1f1f3_1f1f1", "1f1f3_1f1e8", "1f1f3_1f1ff", "1f1f3_1f1ee");
        ListHelpers.addFour(flags, "1f1f3_1f1ea", "1f1f3_1f1ec", "1f1f3_1f1fa", "1f1f3_1f1eb");
        ListHelpers.addFour(flags, "1f1f0_1f1f5", "1f1f2_1f1f5", "1f1f3_1f1f4", "1f1f4_1f1f2");
        ListHelpers.addFour(flags, "1f1f5_1f1f0", "1f1f5_1f1fc", "1f1f5_1f1f8", "1f1f5_1f1e6");
        ListHelpers.addFour(flags, "1f1f5_1f1ec", "1f1f5_1f1fe", "1f1f5_1f1ea", "1f1f5_1f1ed");
        ListHelpers.addFour(flags, "1f1f5_1f1f3", "1f1f5_1f1f1", "1f1f5_1f1f9", "1f1f5_1f1f7");
        ListHelpers.addFour(flags, "1f1f6_1f1e6", "1f1f7_1f1ea", "1f1f7_1f1f4", "1f1f7_1f1fa");
        ListHelpers.addFour(flags, "1f1f7_1f1fc", "1f1fc_1f1f8", "1f1f8_1f1f2", "1f1f8_1f1f9");
        ListHelpers.addFour(flags, "1f1f8_1f1e6", "1f1f8_1f1f3", "1f1f7_1f1f8", "1f1f8_1f1e8");
        ListHelpers.addFour(flags, "1f1f8_1f1f1", "1f1f8_1f1ec", "1f1f8_1f1fd", "1f1f8_1f1f0");
        ListHelpers.addFour(flags, "1f1f8_1f1ee", "1f1ec_1f1f8", "1f1f8_1f1e7", "1f1f8_1f1f4");
        ListHelpers.addFour(flags, "1f1ff_1f1e6", "1f1f0_1f1f7", "1f1f8_1f1f8", "1f1ea_1f1f8");
        ListHelpers.addFour(flags, "1f1f1_1f1f0", "1f1e7_1f1f1", "1f1f8_1f1ed", "1f1f0_1f1f3");
        ListHelpers.addFour(flags, "1f1f1_1f1e8", "1f1f5_1f1f2", "1f1fb_1f1e8", "1f1f8_1f1e9");
        ListHelpers.addFour(flags, "1f1f8_1f1f7", "1f1f8_1f1ff", "1f1f8_1f1ea", "1f1e8_1f1ed");
        ListHelpers.addFour(flags, "1f1f8_1f1fe", "1f1f9_1f1fc", "1f1f9_1f1ef", "1f1f9_1f1ff");
        ListHelpers.addFour(flags, "1f1f9_1f1ed", "1f1f9_1f1f1", "1f1f9_1f1ec", "1f1f9_1f1f0");
        ListHelpers.addFour(flags, "1f1f9_1f1f4", "1f1f9_1f1f9", "1f1f9_1f1f3", "1f1f9_1f1f7");
        ListHelpers.addFour(flags, "1f1f9_1f1f2", "1f1f9_1f1e8", "1f1fb_1f1ee", "1f1f9_1f1fb");
        ListHelpers.addFour(flags, "1f1fa_1f1ec", "1f1fa_1f1e6", "1f1e6_1f1ea", "1f1ec_1f1e7");
        // Each of these three entries has seven "_"-separated parts and must stay a single string.
        // Splitting one would put several shorter codes in the list instead of one entry. The call
        // wraps over two lines but still passes exactly four codes.
        ListHelpers.addFour(flags, "1f3f4_e0067_e0062_e0065_e006e_e0067_e007f", "1f3f4_e0067_e0062_e0073_e0063_e0074_e007f",
                "1f3f4_e0067_e0062_e0077_e006c_e0073_e007f", "1f1fa_1f1f8");
        ListHelpers.addFour(flags, "1f1fa_1f1fe", "1f1fa_1f1ff", "1f1fb_1f1fa", "1f1fb_1f1e6");
        ListHelpers.addFour(flags, "1f1fb_1f1ea", "1f1fb_1f1f3", "1f1fc_1f1eb", "1f1ea_1f1ed");
        ListHelpers.addFour(flags, "1f1fe_1f1ea", "1f1ff_1f1f2", "1f1ff_1f1fc", "1f1e6_1f1e8");
        ListHelpers.addFour(flags, "1f1e7_1f1fb", "1f1e8_1f1f5", "1f1ea_1f1e6", "1f1e9_1f1ec");
        ListHelpers.addFour(flags, "1f1ed_1f1f2", "1f1f2_1f1eb", "1f1f8_1f1ef", "1f1f9_1f1e6");
        // These two single adds come after the last group of four, so they are the final two
        // entries of the flags list before it is stored.
        flags.add("1f1fa_1f1f2");
        flags.add("1f1fa_1f1f3");
        ArrayList travel = ListHelpers.putAndStartNext(this.categories, "flags", flags, "1f697", "1f695");
        // Counting the two starting codes, this list receives 122 codes: 2 + 30 × 4.
        ListHelpers.addFour(travel, "1f699", "1f68c", "1f68e", "1f3ce");
        ListHelpers.addFour(travel, "1f693", "1f691", "1f692", "1f690");
        ListHelpers.addFour(travel, "1f69a", "1f69b", "1f69c", "1f6f4");
        ListHelpers.addFour(travel, "1f6b2", "1f6f5", "1f3cd", "1f6a8");
        ListHelpers.addFour(travel, "1f694", "1f68d", "1f698", "1f696");
        ListHelpers.addFour(travel, "1f6a1", "1f6a0", "1f69f", "1f683");
        ListHelpers.addFour(travel, "1f68b", "1f69e", "1f69d", "1f684");
        ListHelpers.addFour(travel, "1f685", "1f688", "1f682", "1f686");
        ListHelpers.addFour(travel, "1f687", "1f68a", "1f689", "2708");
        ListHelpers.addFour(travel, "1f6eb", "1f6ec", "1f6e9", "1f4ba");
        ListHelpers.addFour(travel, "1f9f3", "1f6f0", "1f680", "1f6f8");
        ListHelpers.addFour(travel, "1f681", "1f6f6", "26f5", "1f6a4");
        ListHelpers.addFour(travel, "1f6e5", "1f6f3", "26f4", "1f6a2");
        ListHelpers.addFour(travel, "2693", "26fd", "1f6a7", "1f6a6");
        ListHelpers.addFour(travel, "1f6a5", "1f68f", "1f5fa", "1f5ff");
        ListHelpers.addFour(travel, "1f5fd", "1f5fc", "1f3f0", "1f3ef");
        ListHelpers.addFour(travel, "1f3df", "1f3a1", "1f3a2", "1f3a0");
        ListHelpers.addFour(travel, "26f2", "26f1", "1f3d6", "1f3dd");
        ListHelpers.addFour(travel, "1f3dc", "1f30b", "26f0", "1f3d4");
        ListHelpers.addFour(travel, "1f5fb", "1f3d5", "26fa", "1f3e0");
        ListHelpers.addFour(travel, "1f3e1", "1f3d8", "1f3da", "1f3d7");
        ListHelpers.addFour(travel, "1f3ed", "1f3e2", "1f3ec", "1f3e3");
        ListHelpers.addFour(travel, "1f3e4", "1f3e5", "1f3e6", "1f3e8");
        ListHelpers.addFour(travel, "1f3ea", "1f3eb", "1f3e9", "1f492");
        ListHelpers.addFour(travel, "1f3db", "26ea", "1f54c", "1f54d");
        ListHelpers.addFour(travel, "1f54b", "26e9", "1f6e4", "1f6e3");
        ListHelpers.addFour(travel, "1f5fe", "1f391", "1f3de", "1f305");
        ListHelpers.addFour(travel, "1f304", "1f320", "1f387", "1f386");
        ListHelpers.addFour(travel, "1f9e8", "1f307", "1f306", "1f3d9");
        ListHelpers.addFour(travel, "1f303", "1f30c", "1f309", "1f301");
        ArrayList people = ListHelpers.putAndStartNext(this.categories, "travel", travel, "1f600", "1f603");
        ListHelpers.addFour(people, "1f604", "1f601", "1f606", "1f605");
        ListHelpers.addFour(people, "1f602", "1f923", "263a", "1f60a");
        ListHelpers.addFour(people, "1f607", "1f642", "1f643", "1f609");
        ListHelpers.addFour(people, "1f60c", "1f60d", "1f618", "1f970");
        ListHelpers.addFour(people, "1f617", "1f619", "1f61a", "1f60b");
        ListHelpers.addFour(people, "1f61b", "1f61d", "1f61c", "1f92a");
        ListHelpers.addFour(people, "1f928", "1f9d0", "1f913", "1f60e");
        ListHelpers.addFour(people, "1f929", "1f973", "1f60f", "1f612");
        ListHelpers.addFour(people, "1f61e", "1f614", "1f61f", "1f615");
        ListHelpers.addFour(people, "1f641", "2639", "1f623", "1f616");
        ListHelpers.addFour(people, "1f62b", "1f629", "1f622", "1f62d");
        ListHelpers.addFour(people, "1f624", "1f620", "1f621", "1f92c");
        ListHelpers.addFour(people, "1f92f", "1f633", "1f631", "1f628");
        ListHelpers.addFour(people, "1f630", "1f975", "1f976", "1f97a");
        ListHelpers.addFour(people, "1f625", "1f613", "1f917", "1f914");
        ListHelpers.addFour(people, "1f92d", "1f92b", "1f925", "1f636");
        ListHelpers.addFour(people, "1f610", "1f611", "1f62c", "1f644");
        ListHelpers.addFour(people, "1f62f", "1f626", "1f627", "1f62e");
        ListHelpers.addFour(people, "1f632", "1f634", "1f924", "1f62a");
        ListHelpers.addFour(people, "1f635", "1f910", "1f974", "1f922");
        ListHelpers.addFour(people, "1f92e", "1f927", "1f637", "1f912");
        ListHelpers.addFour(people, "1f915", "1f911", "1f920", "1f608");
        ListHelpers.addFour(people, "1f47f", "1f479", "1f47a", "1f921");
        ListHelpers.addFour(people, "1f4a9", "1f47b", "1f480", "2620");
        ListHelpers.addFour(people, "1f47d", "1f47e", "1f916", "1f383");
        ListHelpers.addFour(people, "1f63a", "1f638", "1f639", "1f63b");
        ListHelpers.addFour(people, "1f63c", "1f63d", "1f640", "1f63f");
        ListHelpers.addFour(people, "1f63e", "1f932", "1f450", "1f64c");
        ListHelpers.addFour(people, "1f44f", "1f91d", "1f44d", "1f44e");
        ListHelpers.addFour(people, "1f44a", "270a", "1f91b", "1f91c");
        ListHelpers.addFour(people, "1f91e", "270c", "1f91f", "1f918");
        ListHelpers.addFour(people, "1f44c", "1f448", "1f449", "1f446");
        ListHelpers.addFour(people, "1f447", "261d", "270b", "1f91a");
        ListHelpers.addFour(people, "1f590", "1f596", "1f44b", "1f919");
        ListHelpers.addFour(people, "1f4aa", "1f9b5", "1f9b6", "1f595");
        ListHelpers.addFour(people, "270d", "1f64f", "1f48d", "1f484");
        ListHelpers.addFour(people, "1f48b", "1f444", "1f445", "1f442");
        ListHelpers.addFour(people, "1f443", "1f463", "1f441", "1f440");
        ListHelpers.addFour(people, "1f9e0", "1f9b4", "1f9b7", "1f5e3");
        ListHelpers.addFour(people, "1f464", "1f465", "1f476", "1f467");
        ListHelpers.addFour(people, "1f9d2", "1f466", "1f469", "1f9d1");
        ListHelpers.addFour(people, "1f468", "1f471", "1f471_2640", "1f469_1f9b0");
        ListHelpers.addFour(people, "1f468_1f9b0", "1f469_1f9b1", "1f468_1f9b1", "1f469_1f9b3");
        ListHelpers.addFour(people, "1f468_1f9b3", "1f469_1f9b2", "1f468_1f9b2", "1f9d4");
        ListHelpers.addFour(people, "1f475", "1f9d3", "1f474", "1f472");
        ListHelpers.addFour(people, "1f473", "1f473_2640", "1f9d5", "1f46e");
        ListHelpers.addFour(people, "1f46e_2640", "1f477", "1f477_2640", "1f482");
        ListHelpers.addFour(people, "1f482_2640", "1f575", "1f575_2640", "1f469_2695");
        ListHelpers.addFour(people, "1f468_2695", "1f469_1f33e", "1f468_1f33e", "1f469_1f373");
        ListHelpers.addFour(people, "1f468_1f373", "1f469_1f393", "1f468_1f393", "1f469_1f3a4");
        ListHelpers.addFour(people, "1f468_1f3a4", "1f469_1f3eb", "1f468_1f3eb", "1f469_1f3ed");
        ListHelpers.addFour(people, "1f468_1f3ed", "1f469_1f4bb", "1f468_1f4bb", "1f469_1f4bc");
        ListHelpers.addFour(people, "1f468_1f4bc", "1f469_1f527", "1f468_1f527", "1f469_1f52c");
        ListHelpers.addFour(people, "1f468_1f52c", "1f469_1f3a8", "1f468_1f3a8", "1f469_1f692");
        ListHelpers.addFour(people, "1f468_1f692", "1f469_2708", "1f468_2708", "1f469_1f680");
        ListHelpers.addFour(people, "1f468_1f680", "1f469_2696", "1f468_2696", "1f470");
        ListHelpers.addFour(people, "1f935", "1f478", "1f934", "1f936");
        ListHelpers.addFour(people, "1f385", "1f9b8_2640", "1f9b8_2642", "1f9b9_2640");
        ListHelpers.addFour(people, "1f9b9_2642", "1f9d9_2640", "1f9d9_2642", "1f9dd_2640");
        ListHelpers.addFour(people, "1f9dd_2642", "1f9db_2640", "1f9db_2642", "1f9df_2640");
        ListHelpers.addFour(people, "1f9df_2642", "1f9de_2640", "1f9de_2642", "1f9dc_2640");
        ListHelpers.addFour(people, "1f9dc_2642", "1f9da_2640", "1f9da_2642", "1f47c");
        ListHelpers.addFour(people, "1f930", "1f931", "1f647", "1f647_2640");
        ListHelpers.addFour(people, "1f481", "1f481_2642", "1f645", "1f645_2642");
        ListHelpers.addFour(people, "1f646", "1f646_2642", "1f64b", "1f64b_2642");
        ListHelpers.addFour(people, "1f926_2640", "1f926_2642", "1f937_2640", "1f937_2642");
        ListHelpers.addFour(people, "1f64e", "1f64e_2642", "1f64d", "1f64d_2642");
        ListHelpers.addFour(people, "1f487", "1f487_2642", "1f486", "1f486_2642");
        ListHelpers.addFour(people, "1f9d6_2640", "1f9d6_2642", "1f485", "1f933");
        ListHelpers.addFour(people, "1f483", "1f57a", "1f46f", "1f46f_2642");
        ListHelpers.addFour(people, "1f574", "1f6b6", "1f6b6_2640", "1f3c3");
        ListHelpers.addFour(people, "1f3c3_2640", "1f46b", "1f46d", "1f46c");
        ListHelpers.addFour(people, "1f491", "1f469_2764_1f469", "1f468_2764_1f468", "1f48f");
        // Entries here have up to four "_"-separated parts. Each whole string is one list entry,
        // whatever its length.
        ListHelpers.addFour(people, "1f469_2764_1f48b_1f469", "1f468_2764_1f48b_1f468", "1f46a", "1f468_1f469_1f467");
        ListHelpers.addFour(people, "1f468_1f469_1f467_1f466", "1f468_1f469_1f466_1f466", "1f468_1f469_1f467_1f467",
                "1f469_1f469_1f466");
        ListHelpers.addFour(people, "1f469_1f469_1f467", "1f469_1f469_1f467_1f466", "1f469_1f469_1f466_1f466",
                "1f469_1f469_1f467_1f467");
        ListHelpers.addFour(people, "1f468_1f468_1f466", "1f468_1f468_1f467", "1f468_1f468_1f467_1f466", "1f468_1f468_1f466_1f466");
        ListHelpers.addFour(people, "1f468_1f468_1f467_1f467", "1f469_1f466", "1f469_1f467", "1f469_1f467_1f466");
        ListHelpers.addFour(people, "1f469_1f466_1f466", "1f469_1f467_1f467", "1f468_1f466", "1f468_1f467");
        ListHelpers.addFour(people, "1f468_1f467_1f466", "1f468_1f466_1f466", "1f468_1f467_1f467", "1f9e5");
        ListHelpers.addFour(people, "1f45a", "1f455", "1f456", "1f454");
        ListHelpers.addFour(people, "1f457", "1f459", "1f458", "1f97c");
        ListHelpers.addFour(people, "1f460", "1f461", "1f462", "1f45e");
        ListHelpers.addFour(people, "1f45f", "1f97e", "1f97f", "1f9e6");
        ListHelpers.addFour(people, "1f9e4", "1f9e3", "1f3a9", "1f9e2");
        ListHelpers.addFour(people, "1f452", "1f393", "26d1", "1f451");
        ListHelpers.addFour(people, "1f45d", "1f45b", "1f45c", "1f4bc");
        ListHelpers.addFour(people, "1f392", "1f453", "1f576", "1f97d");
        // This is the last code of the people list; the next statement stores it under "people".
        people.add("1f302");
        ArrayList symbols = ListHelpers.putAndStartNext(this.categories, "people", people, "2764", "1f9e1");
        // Counting the two starting codes, this list receives 275 codes: 2 + 68 × 4 + 1.
        ListHelpers.addFour(symbols, "1f49b", "1f49a", "1f499", "1f49c");
        ListHelpers.addFour(symbols, "1f5a4", "1f494", "2763", "1f495");
        ListHelpers.addFour(symbols, "1f49e", "1f493", "1f497", "1f496");
        ListHelpers.addFour(symbols, "1f498", "1f49d", "1f49f", "262e");
        ListHelpers.addFour(symbols, "271d", "262a", "1f549", "2638");
        ListHelpers.addFour(symbols, "2721", "1f52f", "1f54e", "262f");
        ListHelpers.addFour(symbols, "2626", "1f6d0", "26ce", "2648");
        ListHelpers.addFour(symbols, "2649", "264a", "264b", "264c");
        ListHelpers.addFour(symbols, "264d", "264e", "264f", "2650");
        ListHelpers.addFour(symbols, "2651", "2652", "2653", "1f194");
        ListHelpers.addFour(symbols, "269b", "267e", "1f251", "2622");
        ListHelpers.addFour(symbols, "2623", "1f4f4", "1f4f3", "1f236");
        ListHelpers.addFour(symbols, "1f21a", "1f238", "1f23a", "1f237");
        ListHelpers.addFour(symbols, "2734", "1f19a", "1f4ae", "1f250");
        ListHelpers.addFour(symbols, "3299", "3297", "1f234", "1f235");
        ListHelpers.addFour(symbols, "1f239", "1f232", "1f170", "1f171");
        ListHelpers.addFour(symbols, "1f18e", "1f191", "1f17e", "1f198");
        ListHelpers.addFour(symbols, "274c", "2b55", "1f6d1", "26d4");
        ListHelpers.addFour(symbols, "1f4db", "1f6ab", "1f4af", "1f4a2");
        ListHelpers.addFour(symbols, "2668", "1f6b7", "1f6af", "1f6b3");
        ListHelpers.addFour(symbols, "1f6b1", "1f51e", "1f4f5", "1f6ad");
        ListHelpers.addFour(symbols, "2757", "2755", "2753", "2754");
        ListHelpers.addFour(symbols, "203c", "2049", "1f505", "1f506");
        ListHelpers.addFour(symbols, "303d", "26a0", "1f6b8", "1f531");
        ListHelpers.addFour(symbols, "269c", "1f530", "267b", "2705");
        ListHelpers.addFour(symbols, "1f22f", "1f4b9", "2747", "2733");
        ListHelpers.addFour(symbols, "274e", "1f310", "1f4a0", "24c2");
        ListHelpers.addFour(symbols, "1f300", "1f4a4", "1f3e7", "1f6be");
        ListHelpers.addFour(symbols, "267f", "1f17f", "1f233", "1f202");
        ListHelpers.addFour(symbols, "1f6c2", "1f6c3", "1f6c4", "1f6c5");
        ListHelpers.addFour(symbols, "1f6b9", "1f6ba", "1f6bc", "1f6bb");
        ListHelpers.addFour(symbols, "1f6ae", "1f3a6", "1f4f6", "1f201");
        ListHelpers.addFour(symbols, "1f523", "2139", "1f524", "1f521");
        ListHelpers.addFour(symbols, "1f520", "1f196", "1f197", "1f199");
        // Codes shorter than four hex digits are zero-padded to four, so this is written
        // "0030_20e3", not "30_20e3". The same padding appears in "00a9" and "00ae" further down.
        ListHelpers.addFour(symbols, "1f192", "1f195", "1f193", "0030_20e3");
        ListHelpers.addFour(symbols, "0031_20e3", "0032_20e3", "0033_20e3", "0034_20e3");
        ListHelpers.addFour(symbols, "0035_20e3", "0036_20e3", "0037_20e3", "0038_20e3");
        ListHelpers.addFour(symbols, "0039_20e3", "1f51f", "1f522", "0023_20e3");
        ListHelpers.addFour(symbols, "002a_20e3", "23cf", "25b6", "23f8");
        ListHelpers.addFour(symbols, "23ef", "23f9", "23fa", "23ed");
        ListHelpers.addFour(symbols, "23ee", "23e9", "23ea", "23eb");
        ListHelpers.addFour(symbols, "23ec", "25c0", "1f53c", "1f53d");
        ListHelpers.addFour(symbols, "27a1", "2b05", "2b06", "2b07");
        ListHelpers.addFour(symbols, "2197", "2198", "2199", "2196");
        ListHelpers.addFour(symbols, "2195", "2194", "21aa", "21a9");
        ListHelpers.addFour(symbols, "2934", "2935", "1f500", "1f501");
        ListHelpers.addFour(symbols, "1f502", "1f504", "1f503", "1f3b5");
        ListHelpers.addFour(symbols, "1f3b6", "2795", "2796", "2797");
        ListHelpers.addFour(symbols, "2716", "1f4b2", "1f4b1", "2122");
        ListHelpers.addFour(symbols, "00a9", "00ae", "3030", "27b0");
        ListHelpers.addFour(symbols, "27bf", "1f51a", "1f519", "1f51b");
        ListHelpers.addFour(symbols, "1f51d", "1f51c", "2714", "2611");
        ListHelpers.addFour(symbols, "1f518", "26aa", "26ab", "1f534");
        ListHelpers.addFour(symbols, "1f535", "1f53a", "1f53b", "1f538");
        ListHelpers.addFour(symbols, "1f539", "1f536", "1f537", "1f533");
        ListHelpers.addFour(symbols, "1f532", "25aa", "25ab", "25fe");
        ListHelpers.addFour(symbols, "25fd", "25fc", "25fb", "2b1b");
        ListHelpers.addFour(symbols, "2b1c", "1f508", "1f507", "1f509");
        ListHelpers.addFour(symbols, "1f50a", "1f514", "1f515", "1f4e3");
        ListHelpers.addFour(symbols, "1f4e2", "1f5e8", "1f441_1f5e8", "1f4ac");
        ListHelpers.addFour(symbols, "1f4ad", "1f5ef", "2660", "2663");
        ListHelpers.addFour(symbols, "2665", "2666", "1f0cf", "1f3b4");
        ListHelpers.addFour(symbols, "1f004", "1f550", "1f551", "1f552");
        ListHelpers.addFour(symbols, "1f553", "1f554", "1f555", "1f556");
        ListHelpers.addFour(symbols, "1f557", "1f558", "1f559", "1f55a");
        ListHelpers.addFour(symbols, "1f55b", "1f55c", "1f55d", "1f55e");
        ListHelpers.addFour(symbols, "1f55f", "1f560", "1f561", "1f562");
        ListHelpers.addFour(symbols, "1f563", "1f564", "1f565", "1f566");
        // This single add closes the symbols list just before it is stored.
        symbols.add("1f567");
        ArrayList food = ListHelpers.putAndStartNext(this.categories, "symbols", symbols, "1f34f", "1f34e");
        // Counting the two starting codes, this list receives 105 codes: 2 + 25 × 4 + 3. It is the
        // last category, which is why it is stored by the put below rather than by
        // putAndStartNext.
        ListHelpers.addFour(food, "1f350", "1f34a", "1f34b", "1f34c");
        ListHelpers.addFour(food, "1f349", "1f347", "1f353", "1f348");
        ListHelpers.addFour(food, "1f352", "1f351", "1f96d", "1f34d");
        ListHelpers.addFour(food, "1f965", "1f95d", "1f345", "1f346");
        ListHelpers.addFour(food, "1f951", "1f966", "1f96c", "1f952");
        ListHelpers.addFour(food, "1f336", "1f33d", "1f955", "1f954");
        ListHelpers.addFour(food, "1f360", "1f950", "1f35e", "1f956");
        ListHelpers.addFour(food, "1f968", "1f96f", "1f9c0", "1f95a");
        ListHelpers.addFour(food, "1f373", "1f95e", "1f953", "1f969");
        ListHelpers.addFour(food, "1f357", "1f356", "1f32d", "1f354");
        ListHelpers.addFour(food, "1f35f", "1f355", "1f96a", "1f959");
        ListHelpers.addFour(food, "1f32e", "1f32f", "1f957", "1f958");
        ListHelpers.addFour(food, "1f96b", "1f35d", "1f35c", "1f372");
        ListHelpers.addFour(food, "1f35b", "1f363", "1f371", "1f364");
        ListHelpers.addFour(food, "1f359", "1f35a", "1f358", "1f365");
        ListHelpers.addFour(food, "1f960", "1f362", "1f361", "1f367");
        ListHelpers.addFour(food, "1f368", "1f366", "1f967", "1f370");
        ListHelpers.addFour(food, "1f382", "1f96e", "1f9c1", "1f36e");
        ListHelpers.addFour(food, "1f36d", "1f36c", "1f36b", "1f37f");
        ListHelpers.addFour(food, "1f9c2", "1f369", "1f95f", "1f36a");
        ListHelpers.addFour(food, "1f330", "1f95c", "1f36f", "1f95b");
        ListHelpers.addFour(food, "1f37c", "2615", "1f375", "1f964");
        ListHelpers.addFour(food, "1f376", "1f37a", "1f37b", "1f942");
        ListHelpers.addFour(food, "1f377", "1f943", "1f378", "1f379");
        ListHelpers.addFour(food, "1f37e", "1f944", "1f374", "1f37d");
        // Three codes close the list rather than four. Anything that expects category sizes to be
        // multiples of four does not hold for these lists.
        ListHelpers.addThree(food, "1f963", "1f961", "1f962");
        // The last list has no successor to start, so it is stored with a plain put. If another
        // category is added after this one, this line must become a putAndStartNext call, or the
        // new list is never stored in the map.
        this.categories.put("food", food);
        System.currentTimeMillis();
    }
}
