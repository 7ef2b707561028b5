/*
 * Unit tests of the AwivHelper access rules and of AwivUserInformation.userHasNecessaryKeys, each
 * built from a user made of a claims flag and a set of key names.
 */
package gov.va.med.imaging.awiv.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gov.va.med.imaging.awiv.business.AwivUserInformation;

import org.junit.Test;

/**
 * The access rules the patient and study jobs rest on.
 */
public class AwivHelperTest
{
	/**
	 * The claims flag is passed as the fifth argument and also picks "100" or "200" as the third.
	 */
	private static AwivUserInformation user(boolean claims, String... keys)
	{
		return new AwivUserInformation("TEST,USER", "Site", claims ? "100" : "200", keys, claims, null);
	}

	@Test
	public void canUserViewPatients()
	{
		// A null user cannot view patients. A user with claims can view them even with the
		// photo-only key, but without claims that key blocks viewing unless "MAG SYSTEM" is also
		// held.
		assertFalse(AwivHelper.canUserViewPatients(null));
		assertTrue(AwivHelper.canUserViewPatients(user(true, "MAG PAT PHOTO ONLY")));
		assertTrue(AwivHelper.canUserViewPatients(user(false, "MAG SYSTEM", "MAG PAT PHOTO ONLY")));
		assertFalse(AwivHelper.canUserViewPatients(user(false, "MAGDISP CLIN", "MAG PAT PHOTO ONLY")));
		assertTrue(AwivHelper.canUserViewPatients(user(false, "MAGDISP CLIN")));
	}

	@Test
	public void getUserViewableImageClass()
	{
		// An empty string means no image class restriction. That is the result with claims, with
		// both display keys, or with neither display key; a single display key gives its own comma
		// list.
		assertEquals("", AwivHelper.getUserViewableImageClass(user(true)));
		assertEquals("", AwivHelper.getUserViewableImageClass(user(false, "MAGDISP CLIN", "MAGDISP ADMIN")));
		assertEquals("ADMIN,ADMIN/CLIN,CLIN/ADMIN", AwivHelper.getUserViewableImageClass(user(false, "MAGDISP ADMIN")));
		assertEquals("CLIN,CLIN/ADMIN,ADMIN/CLIN", AwivHelper.getUserViewableImageClass(user(false, "MAGDISP CLIN")));
		assertEquals("", AwivHelper.getUserViewableImageClass(user(false, "MAG EDIT")));
	}

	@Test
	public void canUserViewNeedsReviewStudies()
	{
		// Either "MAG SYSTEM" or "MAG EDIT" allows needs-review studies, and the two display keys
		// do not, even with claims.
		assertTrue(AwivHelper.canUserViewNeedsReviewStudies(user(false, "MAG SYSTEM")));
		assertTrue(AwivHelper.canUserViewNeedsReviewStudies(user(false, "MAG EDIT")));
		assertFalse(AwivHelper.canUserViewNeedsReviewStudies(user(true, "MAGDISP CLIN", "MAGDISP ADMIN")));
	}

	@Test
	public void userHasNecessaryKeys()
	{
		// Any one of the three display or photo keys is enough, while system and edit keys alone
		// are not, and a null key array counts as having none.
		assertTrue(user(false, "MAGDISP CLIN").userHasNecessaryKeys());
		assertTrue(user(false, "MAGDISP ADMIN").userHasNecessaryKeys());
		assertTrue(user(false, "MAG PAT PHOTO ONLY").userHasNecessaryKeys());
		assertFalse(user(false, "MAG SYSTEM", "MAG EDIT").userHasNecessaryKeys());
		assertFalse(new AwivUserInformation("TEST,USER", "Site", "200", null, false, null).userHasNecessaryKeys());
	}
}
