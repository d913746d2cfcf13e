/*
 * Holds fixed lookup tables of series titles, returned by getters that hand back the arrays
 * themselves rather than copies, so every caller shares and could change the same instances. One
 * pair of tables groups titles by a kind id held as a string from "1" to "18"; the other pairs a
 * title with another title. The "_list" tables repeat the same rows in the same order, differing
 * only in how titles that start with "The " are written.
 */
package com.prirolor.xsubs.databases;

/**
 * List to hold the series by kind
 */
public class ArrayRecommendSeries {
	
	/*
	 * 
	 * [ "Series Title" , "Kind ID" ]
	 * CASE SENSITIVE
	 * 
	 */
	private final String[][] table_by_kind = {
			{ "The 4400", "1" },
			{ "Haven", "1" },

			{ "Beverly Hills 90210", "2" },
			{ "90210", "2" },
			
			{ "CSI: Las Vegas", "3" },
			{ "CSI: Miami", "3" },
			{ "CSI: New York", "3" },
			
			{ "Dragon Ball", "4" },
			{ "Dragon Ball Z", "4" },
			
			{ "ER", "5" },
			{ "House, MD", "5" },

			{ "Friday Night Lights", "6" },
			{ "Friday the 13th: the Series", "6" },
			
			{ "Friends", "7" },
			{ "Joey", "7" },
			{ "The Big Bang Theory", "7" },
			
			{ "Highlander", "8" },
			{ "Highlander: the Raven", "8" },
			
			{ "Law & Order: UK", "9" },
			{ "Law & Order: Criminal Intent", "9" },
			{ "Law & Order: Special Victims Unit", "9" },
			
			{ "The Sopranos", "10" },
			{ "The Wire", "10" },
			{ "Breaking Bad", "10" },
			
			{ "Star Trek [TOS]", "11" },
			{ "Star Trek: Deep Space Nine", "11" },
			{ "Star Trek: Enterprise", "11" },
			{ "Star Trek: the Next Generation", "11" },
			{ "Star Trek: Voyager", "11" },
			{ "Star Wars: Clone Wars [2003]", "11" },
			{ "Star Wars: Clone Wars [2008]", "11" },
			{ "Stargate: Atlantis", "11" },
			{ "Stargate: SG-1", "11" },
			
			{ "Tales from the Crypt", "12" },
			{ "American Horror Story", "12" },
			{ "From Dusk Till Dawn", "12" },
			
			{ "True Blood", "13" },
			{ "\u0392\u03b1\u03bc\u03c0\u03b9\u03c1\u03bf\u03bb\u03cc\u03b3\u03b9\u03b1", "13" },
			
			{ "100 Greatest Discoveries", "14" },
			{ "1066", "14" },
			{ "Apocalypse: Second World War", "14" },
			{ "Earth: the Power of the Planet", "14" },
			{ "From the Earth to the Moon", "14" },
			{ "Galapagos Islands", "14" },
			{ "The Genius of Charles Darwin", "14" },
			{ "How Earth Made Us", "14" },
			{ "How the Earth Was Made", "14" },
			{ "In the Shadow of the Moon", "14" },
			{ "The Incredible Human Journey", "14" },
			{ "Last Day of the Dinosaurs", "14" },
			{ "Nature's Great Events", "14" },
			{ "Origins of Us", "14" },
			{ "Planet Earth", "14" },
			{ "The Real White Queen and Her Rivals", "14" },
			
			{ "2 Broke Girls", "15" },
			{ "New Girl", "15" },
			{ "Girls", "15" },
			{ "Will & Grace", "15" },
			
			{ "Seinfeld", "16" },
			{ "30 Rock", "16" },
			
			{ "American Dad!", "17" },
			{ "Futurama", "17" },
			{ "South Park", "17" },
			{ "The Cleveland Show", "17" },
			{ "The Simpsons", "17" },
			
			{ "The Walking Dead", "18" },
			{ "Fear the Walking Dead", "18" } };

	/**
	 * Each row is {title, kind id}; rows sharing an id form one group, e.g. kind "3" has three
	 * titles, and since ids are strings they must be compared with equals rather than as numbers.
	 */
	public String[][] get_by_kind() {
		return this.table_by_kind;
	}

	/*
	 * 
	 * CASE SENSITIVE
	 * [ "TV Show" , "TV Show sharing an actor" ]
	 * 
	 */
	private final String[][] by_actor = { 
			{ "Once Upon A Time [2011]", "Lost" },
			{ "Blackadder" , "House, MD" },
			{ "Friends", "Joe" },
			{ "Married with Children", "Modern Family" }	};

	/**
	 * Each row is {title, other title} and is stored in one direction only, so a lookup by the
	 * second title finds nothing unless it scans column 1 as well.
	 */
	public String[][] get_by_actor() {
		return this.by_actor;
	}
	
	/**
	 * Row i here has the same kind id as row i in table_by_kind; only titles with a leading "The "
	 * differ, moving it to the end as "(The)", so "The X" becomes "X (The)", while a "the" inside
	 * a title, as in "Fear the Walking Dead", stays put.
	 */
	private final String[][] table_by_kind_list = {
			{ "4400 (The)", "1" },
			{ "Haven", "1" },

			{ "Beverly Hills 90210", "2" },
			{ "90210", "2" },
			
			{ "CSI: Las Vegas", "3" },
			{ "CSI: Miami", "3" },
			{ "CSI: New York", "3" },
			
			{ "Dragon Ball", "4" },
			{ "Dragon Ball Z", "4" },
			
			{ "ER", "5" },
			{ "House, MD", "5" },

			{ "Friday Night Lights", "6" },
			{ "Friday the 13th: the Series", "6" },
			
			{ "Friends", "7" },
			{ "Joey", "7" },
			{ "Big Bang Theory (The)", "7" },
			
			{ "Highlander", "8" },
			{ "Highlander: the Raven", "8" },
			
			{ "Law & Order: UK", "9" },
			{ "Law & Order: Criminal Intent", "9" },
			{ "Law & Order: Special Victims Unit", "9" },
			
			{ "Sopranos (The)", "10" },
			{ "Wire (The)", "10" },
			{ "Breaking Bad", "10" },
			
			{ "Star Trek [TOS]", "11" },
			{ "Star Trek: Deep Space Nine", "11" },
			{ "Star Trek: Enterprise", "11" },
			{ "Star Trek: the Next Generation", "11" },
			{ "Star Trek: Voyager", "11" },
			{ "Star Wars: Clone Wars [2003]", "11" },
			{ "Star Wars: Clone Wars [2008]", "11" },
			{ "Stargate: Atlantis", "11" },
			{ "Stargate: SG-1", "11" },
			
			{ "Tales from the Crypt", "12" },
			{ "American Horror Story", "12" },
			{ "From Dusk Till Dawn", "12" },
			
			{ "True Blood", "13" },
			{ "\u0392\u03b1\u03bc\u03c0\u03b9\u03c1\u03bf\u03bb\u03cc\u03b3\u03b9\u03b1", "13" },
			
			{ "100 Greatest Discoveries", "14" },
			{ "1066", "14" },
			{ "Apocalypse: Second World War", "14" },
			{ "Earth: the Power of the Planet", "14" },
			{ "From the Earth to the Moon", "14" },
			{ "Galapagos Islands", "14" },
			{ "Genius of Charles Darwin (The)", "14" },
			{ "How Earth Made Us", "14" },
			{ "How the Earth Was Made", "14" },
			{ "In the Shadow of the Moon", "14" },
			{ "Incredible Human Journey (The)", "14" },
			{ "Last Day of the Dinosaurs", "14" },
			{ "Nature's Great Events", "14" },
			{ "Origins of Us", "14" },
			{ "Planet Earth", "14" },
			{ "Real White Queen and Her Rivals (The)", "14" },
			
			{ "2 Broke Girls", "15" },
			{ "New Girl", "15" },
			{ "Girls", "15" },
			{ "Will & Grace", "15" },
			
			{ "Seinfeld", "16" },
			{ "30 Rock", "16" },
			
			{ "American Dad!", "17" },
			{ "Futurama", "17" },
			{ "South Park", "17" },
			{ "Cleveland Show (The)", "17" },
			{ "Simpsons (The)", "17" },
			
			{ "Walking Dead (The)", "18" },
			{ "Fear the Walking Dead", "18" } };

	/**
	 * Returns the array itself, as get_by_kind does, so any change to it is seen by every caller.
	 */
	public String[][] get_by_kind_list() {
		return this.table_by_kind_list;
	}

	/**
	 * Holds exactly the same rows as by_actor, since none of its titles begins with "The ".
	 */
	private final String[][] by_actor_list = { 
			{ "Once Upon A Time [2011]", "Lost" },
			{ "Blackadder" , "House, MD" },
			{ "Friends", "Joe" },
			{ "Married with Children", "Modern Family" }	};

	/**
	 * Returns this array itself rather than a copy, as the other getters do.
	 */
	public String[][] get_by_actor_list() {
		return this.by_actor_list;
	}	
}
