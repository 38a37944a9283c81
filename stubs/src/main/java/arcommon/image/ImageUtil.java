/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ImageUtil, written from this project's callers; only the members they call. */
package arcommon.image;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

public class ImageUtil
{
	/** Delay used for a frame whose stored delay is 0 (as browsers do). */
	private static final int DEFAULT_DELAY = 100;

	/**
	 * The frames of an animated image. Each image has the full size of the animation with its
	 * frame placed at the frame's offset (transparent elsewhere), so the frames are meant to be
	 * drawn one over the other from frame 0.
	 */
	public static class AnimationData
	{
		public BufferedImage[] images;
		/** Delay after each frame, in milliseconds. */
		public int[] delays;
		public int numberOfImages;
		/** Sum of the delays, in milliseconds. */
		public int length;
		/** Some frame of a multi-frame image had delay 0; DEFAULT_DELAY is used for it. */
		public boolean delayBugFound;
	}

	/**
	 * Reads all frames and their delays through javax.imageio (GIF and other formats with
	 * several images). Any failure is thrown as a RuntimeException whose cause is the original
	 * exception (IIOException for unreadable image data).
	 */
	public static AnimationData getAnimationData(String fileName)
	{
		ImageInputStream input = null;
		ImageReader reader = null;
		try
		{
			input = ImageIO.createImageInputStream(new File(fileName));
			if (input == null)
			{
				throw new javax.imageio.IIOException("Kan ikke læse " + fileName);
			}
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext())
			{
				throw new javax.imageio.IIOException("Ukendt billedformat: " + fileName);
			}
			reader = readers.next();
			reader.setInput(input, false, false);

			int width = -1;
			int height = -1;
			IIOMetadata streamMetadata = reader.getStreamMetadata();
			if (streamMetadata != null && "javax_imageio_gif_stream_1.0".equals(streamMetadata.getNativeMetadataFormatName()))
			{
				Node screen = child(streamMetadata.getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
				if (screen != null)
				{
					width = intAttribute(screen, "logicalScreenWidth", -1);
					height = intAttribute(screen, "logicalScreenHeight", -1);
				}
			}

			List<BufferedImage> frames = new ArrayList<BufferedImage>();
			List<int[]> offsets = new ArrayList<int[]>();
			List<Integer> delays = new ArrayList<Integer>();
			boolean delayBugFound = false;
			int count = reader.getNumImages(true);
			for (int i = 0; i < count; i++)
			{
				BufferedImage frame = reader.read(i);
				int x = 0;
				int y = 0;
				int delay = DEFAULT_DELAY;
				IIOMetadata metadata = reader.getImageMetadata(i);
				if (metadata != null && "javax_imageio_gif_image_1.0".equals(metadata.getNativeMetadataFormatName()))
				{
					Node root = metadata.getAsTree("javax_imageio_gif_image_1.0");
					Node descriptor = child(root, "ImageDescriptor");
					if (descriptor != null)
					{
						x = intAttribute(descriptor, "imageLeftPosition", 0);
						y = intAttribute(descriptor, "imageTopPosition", 0);
					}
					Node control = child(root, "GraphicControlExtension");
					int hundredths = control != null ? intAttribute(control, "delayTime", 0) : 0;
					if (hundredths > 0)
					{
						delay = hundredths * 10;
					}
					else if (count > 1)
					{
						delayBugFound = true;
					}
				}
				frames.add(frame);
				offsets.add(new int[] { x, y });
				delays.add(delay);
				width = Math.max(width, x + frame.getWidth());
				height = Math.max(height, y + frame.getHeight());
			}

			AnimationData data = new AnimationData();
			data.numberOfImages = frames.size();
			data.images = new BufferedImage[frames.size()];
			data.delays = new int[frames.size()];
			data.delayBugFound = delayBugFound;
			for (int i = 0; i < frames.size(); i++)
			{
				BufferedImage canvas = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = canvas.createGraphics();
				g.drawImage(frames.get(i), offsets.get(i)[0], offsets.get(i)[1], null);
				g.dispose();
				data.images[i] = canvas;
				data.delays[i] = delays.get(i);
				data.length += data.delays[i];
			}
			return data;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.getMessage(), e);
		}
		finally
		{
			if (reader != null)
			{
				reader.dispose();
			}
			if (input != null)
			{
				try
				{
					input.close();
				}
				catch (Exception e)
				{
					// ignored
				}
			}
		}
	}

	/**
	 * An image of the given size from ARGB pixels, row by row from the top; only the first
	 * width * height values are used.
	 */
	public static BufferedImage pixelArrayToImage(int[] pixels, int width, int height)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, pixels, 0, width);
		return image;
	}

	private static Node child(Node node, String name)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (name.equals(child.getNodeName()))
			{
				return child;
			}
		}
		return null;
	}

	private static int intAttribute(Node node, String name, int defaultValue)
	{
		if (!(node instanceof IIOMetadataNode))
		{
			return defaultValue;
		}
		String value = ((IIOMetadataNode) node).getAttribute(name);
		if (value == null || value.length() == 0)
		{
			return defaultValue;
		}
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
