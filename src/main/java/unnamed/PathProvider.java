package unnamed;

import android.graphics.Path;
import com.airbnb.lottie.animation.content.Content;

/**
 * 路径提供者接口
 * 扩展Content接口，添加获取路径的方法
 */
public interface PathProvider extends Content {
	
	/**
	 * 获取内容路径
	 * @return 路径对象
	 */
	Path getPath();
}
