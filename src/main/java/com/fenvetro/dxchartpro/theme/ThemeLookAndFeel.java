package com.fenvetro.dxchartpro.theme;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Stores Swing components per {@link ThemeLookAndFeelComponentType} and updates their Look And Feel on theme change.
 */
public class ThemeLookAndFeel {
	private static final Logger log = LoggerFactory.getLogger(ThemeLookAndFeel.class);
	
	/**
	 * Components are held strongly and never removed, so registered components stay reachable for
	 * the life of the store.
	 */
	private static Map<ThemeLookAndFeelComponentType, CopyOnWriteArrayList<Component>> componentsStore = new HashMap<>();
	/**
	 * One label per message key and type; registering another label under the same key replaces
	 * the earlier one.
	 */
	private static Map<ThemeLookAndFeelComponentType, Map<String,Component>> componentsStoreJLabel = new HashMap<>();

	/**
	 * Adds Swing component to the store<br>
	 * @param type the content of {@link ThemeLookAndFeelComponentType} enum 
	 * @param cont simple Swing component which does not need references to components
	 */
	public static void addComponent(ThemeLookAndFeelComponentType type, Component cont) {
		 // Plain HashMap, so registration is expected from a single thread such as the Swing event
		 // thread.
		 CopyOnWriteArrayList<Component> entryList = componentsStore.get(type);//if there is no entryList defined for the type then create one		 
		 if (entryList == null) {
			 entryList = new CopyOnWriteArrayList<Component>();
			 componentsStore.put(type, entryList);
		 }
		 // Skips duplicates so a component is not refreshed twice per update.
		 if (!entryList.contains(cont)) {//adds single component
			 entryList.add(cont);
		 }
	 }
	
	/**
	 * Used for updating look(theme appearance) for jlabels if the general update is not enough
	 * 
	 * @param type - the content of {@link ThemeLookAndFeelComponentType} enum
	 * @param message - id used for updating data of the concrete label
	 * @param label - an updated component
	 */
	public static void addComponentForLabel(ThemeLookAndFeelComponentType type, String message, JLabel label){
		Map<String,Component> entryList = componentsStoreJLabel.get(type);
		if (entryList == null){
			entryList = new HashMap<>();
			componentsStoreJLabel.put(type, entryList);
		}
		entryList.put(message, label);
	}
	
	/**
	 * Adds a single component with multiple specified ThemeLookAndFeelComponentTypes
	 * @param cont Swing component which does not need references to components
	 * @param types the content of {@link ThemeLookAndFeelComponentType} enum
	 */
	public static void addComponentWithMultipleTypes(Component cont, ThemeLookAndFeelComponentType... types){
		 // The same component may be stored under several types and is then refreshed once per
		 // type.
		 for(ThemeLookAndFeelComponentType type: types){
			 addComponent(type, cont);
		 }

		 
	 }
	
	/**
	 * Adds multiple components
	 * @param type
	 * @param containers
	 */
	public static void addComponent(ThemeLookAndFeelComponentType type, Component... containers) {		
		 for (Component container: containers) {
			 addComponent(type, container);
		 }
	 }
	
	/**
	 * Updates Look And Feel for all {@link ThemeLookAndFeelComponentType} types stored in this class.
	 * <br> Use this method when {@link Theme} is set up
	 */
	public static void update() {
		 log.trace("Update all components of ThemeLookAndFeel started");
		 // Every enum type is refreshed, including ones with no registered components, since each
		 // type has its own hook.
		 Stream.of(ThemeLookAndFeelComponentType.values()).forEach(ThemeLookAndFeel::update);
		 log.trace("Update all components of ThemeLookAndFeel finished");
	 }

	/**
	 * Updates Look And Feel for specific {@link ThemeLookAndFeelComponentType} type which is stored in this class
	 * <br> Use this method when {@link Theme} is set up with new type
	 */
	public static void update(ThemeLookAndFeelComponentType type) {
		 // The type-level update runs first so the component trees below are redrawn with the new
		 // settings.
		 type.updateThemeLookAndFeel();
		 CopyOnWriteArrayList<Component> containersPerType = componentsStore.get(type);//updates Look and Feel for components of the same type
		 if (containersPerType != null) {
			 // Copy-on-write list lets registration during the refresh proceed without a
			 // ConcurrentModificationException.
			 containersPerType.forEach(SwingUtilities::updateComponentTreeUI);
		 }

		 Map<String,Component> stringComponentMap = componentsStoreJLabel.get(type);

		 if (stringComponentMap != null){
			 stringComponentMap.forEach((k,v) -> SwingUtilities.updateComponentTreeUI(v));
		 }
	}
	
}
