package com.veldazo.resource;

/**
 * One picture of the home page's banner: its title, its image and the link it opens.
 */
public class Banner {

	private final String title;
	private final RemoteResource image;
	private final String link;

	public Banner(String title, RemoteResource image, String link) {
		this.title = title;
		this.image = image;
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public RemoteResource getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}
}
