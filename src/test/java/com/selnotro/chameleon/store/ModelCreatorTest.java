/*
 * Checks that ModelCreator.build(app, user) gives each user a separate database. A record created
 * through alice's creator is found again by a fresh creator for alice, but not by one for bob or
 * by the no-user build(app). find() looks the record up by its id "news" through the model's DAO.
 */
package com.selnotro.chameleon.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.selnotro.chameleon.store.core.ModelCreator;
import com.selnotro.chameleon.store.model.AutoShowViewRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelCreatorTest {
    private static AutoShowViewRecord find(ModelCreator creator) throws Exception {
        return creator.createModel(AutoShowViewRecord.class).getDao().queryForId("news");
    }

    @Test
    public void modelsLiveInTheirUsersDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AutoShowViewRecord record = ModelCreator.build(app, "alice").createModel(AutoShowViewRecord.class);
        record.setIdentifier("news");
        record.setShowTime(42);
        record.create();

        assertEquals(42, find(ModelCreator.build(app, "alice")).getShowTime());
        assertNull(find(ModelCreator.build(app, "bob")));
        assertNull(find(ModelCreator.build(app)));
        // The user's database file is named after the user: chameleon_alice.db.
        assertTrue(app.getDatabasePath("chameleon_alice.db").exists());
    }
}
