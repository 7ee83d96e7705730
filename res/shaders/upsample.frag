#version 150
uniform sampler2D gBuffer1, linearDepthBuffer, downsampledNormalBuffer, downsampledLinearDepthBuffer;
uniform vec2 ppResolution;
in vec2 texCoords;
out vec4 fragColor;

vec3 decodeNormal(vec2 e) {
	vec2 f = e * 4.0 - 2.0;
	float q = dot(f, f);
	return vec3(f * sqrt(1.0 - q / 4.0), 1.0 - q / 2.0);
}

// Bilateral weights of the 4 low-res texels around this pixel: r (0,0), g (1,0), b (0,1), a (1,1)
void main() {
	vec2 d = 1.0 / ppResolution;
	vec2 p = texCoords * ppResolution - 0.5;
	vec2 t0 = (floor(p) + 0.5) * d, f = fract(p);
	vec3 n = decodeNormal(texture(gBuffer1, texCoords).rg);
	float z = texture(linearDepthBuffer, texCoords).r;
	vec4 w = vec4((1.0 - f.x) * (1.0 - f.y), f.x * (1.0 - f.y), (1.0 - f.x) * f.y, f.x * f.y), b = w;
	vec2 o[4] = vec2[](vec2(0.0), vec2(d.x, 0.0), vec2(0.0, d.y), d);
	for (int i = 0; i < 4; i++) {
		float dz = abs(texture(downsampledLinearDepthBuffer, t0 + o[i]).r - z) / z;
		float dn = max(dot(decodeNormal(texture(downsampledNormalBuffer, t0 + o[i]).rg), n), 0.0);
		w[i] *= pow(dn, 8.0) / (0.001 + dz);
	}
	float s = dot(w, vec4(1.0));
	fragColor = s > 1e-6 ? w / s : b;
}
